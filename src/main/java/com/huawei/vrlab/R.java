package com.huawei.vrlab;

public final class R {

    public static final class layout {
        public static final int hvrmode = 2130903041;
    }

    public static final class drawable {
        public static final int ic_back = 2130837506;
        public static final int ic_back_pressed = 2130837507;
        public static final int illu_helmet_phone = 2130837509;
        public static final int illu_vrdevice = 2130837510;
    }

    public static final class id {
        public static final int imageView_vrglass = 2131230721;
        public static final int imagebutton_keyback = 2131230720;
        public static final int textView_vrglass = 2131230722;
    }
}
