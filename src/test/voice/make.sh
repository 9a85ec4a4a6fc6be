#!/bin/sh
# Makes the test phrases (run it in src/test/voice): espeak-ng speech, 8 kHz 16-bit mono little-endian PCM, silence trimmed.
# a1-a5: "open the door for me" by one voice, five takes; b1: another phrase; v1: another voice.
say() {
	espeak-ng -v $2 -s $3 -p $4 -w /tmp/$1.wav "$5" </dev/null
	sox -D /tmp/$1.wav -r 8000 -c 1 -b 16 -e signed -t raw $1.pcm silence 1 0.02 1% reverse silence 1 0.02 1% reverse norm -6
	rm /tmp/$1.wav
}
T="open the door for me"
say a1 en 160 50 "$T"; say a2 en 170 46 "$T"; say a3 en 150 54 "$T"; say a4 en 165 52 "$T"; say a5 en 155 48 "$T"
say b1 en 160 50 "the weather is nice today"
say v1 en+f3 160 50 "$T"
