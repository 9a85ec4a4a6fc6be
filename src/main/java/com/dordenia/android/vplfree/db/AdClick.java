package com.dordenia.android.vplfree.db;

/**
 * 广告点击记录
 */
public final class AdClick {
	/*auto id*/
	private Integer id;
	/*是否点击*/
	private int isClick;
	/*点击日期*/
	private int indata;
	/*月份*/
	private int inmonth;
	/*年份*/
	private int inyear;
	
	/**
	 * 获取自增ID
	 */
	public final Integer getId(){
		// Null until setId is called. insert never uses it, and update binds it as the row to
		// match.
		return id;
	}
	
	/**
	 * 设置是否点击
	 * @param isClick
	 */
	public final void setIsClick(int isClick){
		this.isClick = isClick;
	}
	
	/**
	 * 设置自增ID
	 * @param id
	 */
	public final void setId(Integer id){
		this.id = id;
	}
	
	/**
	 * 获取是否点击
	 * @return
	 */
	public final int getIsClick(){
		return isClick;
	}
	
	/**
	 * 设置点击日期
	 * @param indata 日期
	 */
	public final void setIndata(int indata){
		this.indata = indata;
	}
	
	/**
	 * 获取点击日期
	 * @return 日期
	 */
	public final int getIndata(){
		return indata;
	}
	
	/**
	 * 设置当前月份
	 * @param inmonth
	 */
	public final void setInmonth(int inmonth){
		this.inmonth = inmonth;
	}
	
	/**
	 * 获取当前月份
	 * @return
	 */
	public final int getInmonth(){
		return inmonth;
	}
	
	/**
	 * 设置当前年份
	 * @param inyear
	 */
	public final void setInyear(int inyear){
		this.inyear = inyear;
	}
	
	/**
	 * 获取当前年份
	 * @return
	 */
	public final int getInyear(){
		return inyear;
	}
}
