package com.huawei.hvr;

public final class R {
    public static final class string {
        public static final int sdk_version_low = 2131099648;
    }

    public static final class layout {
        public static final int hvrversioncheck = 2130903042;
    }

    public static final class drawable {
        public static final int version_background = 2130837515;
        public static final int version_img_vr2 = 2130837516;
        public static final int version_img_vr3 = 2130837517;
    }

    public static final class id {
        public static final int activity_prompt_layout = 2131230723;
        public static final int image_left = 2131230726;
        public static final int image_right = 2131230729;
        public static final int phone_left = 2131230724;
        public static final int phone_right = 2131230727;
        public static final int text_left = 2131230725;
        public static final int text_right = 2131230728;
    }

    public static final class dimen {
        public static final int notification_content2_size = 2131034115;
        public static final int notification_image2_height = 2131034116;
    }
}
