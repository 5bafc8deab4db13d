package norravio.androidx.common;

public final class R {

  private R() {}

  public static final class id {

    public static final int left_bottom = 2131296523;
    public static final int left_top = 2131296524;
    public static final int right_bottom = 2131296638;
    public static final int right_top = 2131296641;

    private id() {}
  }

    public static final class attr {

        // General attrs
        public static final int background_color = 2130968647;
        public static final int blur = 2130968665;
        public static final int color = 2130968747;
        public static final int offsetX = 2130969143;
        public static final int offsetY = 2130969144;
        public static final int radius = 2130969186;
        public static final int right_angle_position = 2130969197;

        private attr() {}
    }
    /**
     * Declare all required attributes.
     */
    public static final class styleable {

        private styleable() {}

        // The actual styleable defined for ShadowLayout
        public static final int[] ShadowLayout = new int[]{
                R.attr.background_color,
                R.attr.blur,
                R.attr.color,
                R.attr.offsetX,
                R.attr.offsetY,
                R.attr.radius,
                R.attr.right_angle_position,
        };
        public static final int ShadowLayout_background_color = 0;
        public static final int ShadowLayout_blur = 1;
        public static final int ShadowLayout_color = 2;
        public static final int ShadowLayout_offsetX = 3;
        public static final int ShadowLayout_offsetY = 4;
        public static final int ShadowLayout_radius = 5;
        public static final int ShadowLayout_right_angle_position = 6;
    }
  /**
   * Declare all required styles.
   */
  public static final class style {

    public static final int CustomDialog = 2131820771;

    private style() {}
  }
    public static final class string {

        public static final int app_name = 2131755060;

        private string() {}
    }

}
