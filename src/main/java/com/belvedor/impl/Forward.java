package com.belvedor.impl;

import java.io.Serializable;

/**
 * What a page jump carries to mywebview.
 */
public class Forward {

	public static class ForwardParam implements Serializable {
		/**
		 * Kept fixed so a ForwardParam carried in an Intent keeps deserializing.
		 */
		private static final long serialVersionUID = 1L;
		private String topage;

		public String getTopage() {
			return topage;
		}

		public void setTopage(String topage) {
			this.topage = topage;
		}
	}
}
