package com.belvedor.Model;

import java.util.ArrayList;

/**
 * The orders loaded so far for one list, the last loaded page and the number of pages.
 */
public class OrderListModel
{
	/**
	 * Created empty with the model, so callers can append without a null check.
	 */
	public ArrayList<SimpleOrderModel>	list	= new ArrayList<SimpleOrderModel>();
	private int							page;
	private int							total;

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}
}
