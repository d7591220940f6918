package com.renreto.swiperefreslayout;

    public final class R {
    	 public static final class attr {
    	 public static final int srl_direction = 0x7f040103;

    	}
    	 public static final class styleable {

    	        public static final int[] SwipyRefreshLayout = {
    	                0x7f040103
    	        };

    	        public static final int SwipyRefreshLayout_srl_direction = 0x00000000;
    	    }
    	 public static final class id {
    		 public static final int both = 0x7f09001f;
    		 public static final int bottom = 0x7f090020;
    		 public static final int top = 0x7f0900b9;
    	 }
    }
