package mad.rr.hijrical;

/** The Hijri calendar library's R class, with the app's ids. */
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int caldroid_gray = com.rennetix.supercon.R.color.caldroid_gray;
    }

    public static final class string {
        private string() {
        }

        public static final int appname = com.rennetix.supercon.R.string.app_name;
    }
}
