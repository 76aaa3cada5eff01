/*
 * Maps one row of a product-table Cursor onto a plain object, using the column names held in the
 * nested COLUMNS interface. The constructor fills only id, productCode, username and browseTime.
 * Name, price and thumbnail stay null unless assigned later. toString prints all seven fields.
 */
package com.jd.mobiledd.sdk.db.model;

import android.database.Cursor;

/**
 * 商品表结构
 * 
 * 
 *
 */
public class Product {
	/** 主键id */
	public long id;
	
	  /** 商品编号 */
	  public String productCode;
	  
	  /** 买家编号 */	
	  public String username;
	  
	  /** 商品浏览时间 */	
	  public String browseTime;
	  
	  /** 商品名称 */
	  public String name;
	
      /**商品价格 */
	  public String price; 
	  
	  /** 商品缩略图 */
	  public String thumbnail;
	
	public Product(Cursor c) {
		// The cursor must already sit on a row that holds all four named columns.
		id = c.getLong(c.getColumnIndex(COLUMNS.ID));
		productCode = c.getString(c.getColumnIndex(COLUMNS.PRODUCT_CODE));
		username = c.getString(c.getColumnIndex(COLUMNS.USERNAME));
		browseTime = c.getString(c.getColumnIndex(COLUMNS.BROWSE_TIME));		
	}



	@Override
	public String toString() {
		return "Product [id=" + id + ", productCode=" + productCode + ", username=" + username + ", browseTime=" + browseTime + ", name=" + name + ", price="
				+ price + ", thumbnail=" + thumbnail + "]";
	}

	public interface COLUMNS {
		/** 主键id */
		public static final String ID = "id";
		
		  /** 商品编号 */
		  public static final String PRODUCT_CODE = "productCode";
		  
		  /** 当前用户 */	
		  public static final String USERNAME = "userName";
		  
		  /** 商品浏览时间 */	
		  public static final String BROWSE_TIME = "browseTime";
		  

	}
}
