package com.intuit.scs.mobileutils;

/**
 * Resource identifiers of this library.
 */
public final class R {

    // No instances can be made because this is a class full of constants
    private R() {
    }

    /**
     * Drawable resource identifiers.
     */
    public static final class drawable {

        public static final int mobilelib_utility_shape_rectangle_baby_blue = 0x7f0802fd;

        public static final int chevron_large_left = 0x7f08010f;

        public static final int chevron_large_right = 0x7f080110;

        public static final int chevron_small = 0x7f080111;

        public static final int mobilelib_utility_button_blue = 0x7f0802f9;
        public static final int mobilelib_utility_button_gray = 0x7f0802fa;
        public static final int mobilelib_utility_button_hightlighted = 0x7f0802fb;
        public static final int mobilelib_utility_button_white = 0x7f0802fc;

        private drawable() {
        }
    }

    /**
     * Layout resource identifiers.
     */
    public static final class layout {

        public static final int mobilelib_utility_header_1leftbtn = 0x7f0e00c5;
        public static final int mobilelib_utility_header_1rightbtn = 0x7f0e00c6;
        public static final int mobilelib_utility_header_2btn = 0x7f0e00c7;
        public static final int mobilelib_utility_header_nobtn = 0x7f0e00c8;

        private layout() {
        }
    }

    /**
     * View identifiers.
     */
    public static final class id {

        public static final int mobilelib_utility_header_1leftbtn_left_Button = 0x7f0b031b;
        public static final int mobilelib_utility_header_1leftbtn_title_TextView = 0x7f0b031c;

        public static final int mobilelib_utility_header_1rightbtn_right_Button = 0x7f0b031d;
        public static final int mobilelib_utility_header_1rightbtn_title_TextView = 0x7f0b031e;

        public static final int mobilelib_utility_header_2btn_left_Button = 0x7f0b031f;
        public static final int mobilelib_utility_header_2btn_right_Button = 0x7f0b0320;
        public static final int mobilelib_utility_header_2btn_title_TextView = 0x7f0b0321;

        public static final int mobilelib_utility_header_nobtn_title_TextView = 0x7f0b0322;

        private id() {
        }
    }

    /**
     * String resource identifiers.
     */
    public static final class string {

        public static final int mobilelib_utility_header_2btn_left_button = 0x7f1302a4;
        public static final int mobilelib_utility_header_2btn_right_button = 0x7f1302a5;
        public static final int mobilelib_utility_header_2btn_title = 0x7f1302a6;

        public static final int mobilelib_utility_error = 0x7f1302a3;
        public static final int mobilelib_utility_internal_error = 0x7f1302a7;
        public static final int mobilelib_utility_ok = 0x7f1302a9;


        public static final int mobilelib_utility_back = 0x7f1302a0;
        public static final int mobilelib_utility_cancel = 0x7f1302a1;
        public static final int mobilelib_utility_continue = 0x7f1302a2;
        public static final int mobilelib_utility_next = 0x7f1302a8;
        public static final int mobilelib_utility_send = 0x7f1302aa;
        public static final int mobilelib_utility_submit = 0x7f1302ab;

        private string() {
        }
    }

    /**
     * Style resource identifiers.
     */
    public static final class style {

        public static final int MobileLibUtilityDefaultTheme = 0x7f1401bc;

        private style() {
        }
    }

    /**
     * Boolean resource identifiers.
     */
    public static final class bool {

        public static final int isTablet = 0x7f050003;
        public static final int isXLTablet = 0x7f050004;

        private bool() {
        }
    }

    /**
     * Color resource identifiers.
     */
    public static final class color {

        public static final int gray80 = 0x7f060164;

        public static final int mobilelib_utility_grey01 = 0x7f0601b0;
        public static final int mobilelib_utility_grey02 = 0x7f0601b1;
        public static final int mobilelib_utility_grey05 = 0x7f0601b2;
        public static final int mobilelib_utility_blue = 0x7f0601a7;
        public static final int mobilelib_utility_blue_intuit_dark = 0x7f0601ae;
        public static final int mobilelib_utility_blue_intuit_light = 0x7f0601af;
        public static final int mobilelib_utility_blue_baby = 0x7f0601ad;
        public static final int mobilelib_utility_black = 0x7f0601a6;
        public static final int mobilelib_utility_white = 0x7f0601b5;
        public static final int mobilelib_utility_white01 = 0x7f0601b6;
        public static final int mobilelib_utility_white02 = 0x7f0601b7;
        public static final int mobilelib_utility_white03 = 0x7f0601b8;
        public static final int black = 0x7f06006f;
        public static final int white = 0x7f060268;

        public static final int mobilelib_utility_blue01 = 0x7f0601a8;
        public static final int mobilelib_utility_blue02 = 0x7f0601a9;
        public static final int mobilelib_utility_blue03 = 0x7f0601aa;
        public static final int mobilelib_utility_blue04 = 0x7f0601ab;
        public static final int mobilelib_utility_blue05 = 0x7f0601ac;

        public static final int mobilelib_utility_orange4 = 0x7f0601b3;
        public static final int mobilelib_utility_orange5 = 0x7f0601b4;

        public static final int mobilelib_utility_yellow1 = 0x7f0601b9;
        public static final int mobilelib_utility_yellow2 = 0x7f0601ba;

        public static final int gray55 = 0x7f060162;
        public static final int list_view_divider = 0x7f06017b;
        public static final int translucent = 0x7f060260;
        public static final int transparent = 0x7f060261;

        private color() {
        }
    }

}
