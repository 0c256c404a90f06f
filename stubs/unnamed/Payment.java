package unnamed;

/**
 * Stands in for the phone's payment service. A transaction goes through the steps the game
 * shows: 0 none, 1 waiting for the service, 2 waiting for the code the player was sent, 3 price
 * list, 4 and 5 the service's two questions, 6 choosing a plan, 7 paid, 8 refused. This one
 * answers unpaid, always: it sends no code and takes none, so a transaction never reaches 7.
 */
public final class Payment {
    /** Text of the price list (strings table 1). */
    private static final int INFO_TEXT = 256;
    private static int step;

    public static int getStep() {
        return step;
    }

    /** Starts a transaction for the given billing profiles; the service then asks for the code. */
    public static void begin(String profiles) {
        step = 2;
    }

    public static boolean checkCode(int code) {
        return false;
    }

    /** Drops the code entry; the service keeps waiting for a code. */
    public static void cancel() {
        step = 2;
    }

    public static void selectPlan(int plan) {
        step = 2;
    }

    public static void complete() {
        step = 0;
    }

    /** The service's question n (1 or 2); this one asks none. */
    public static String getPrompt(int n) {
        return "";
    }

    public static void submit(int n, String answer) {
        step = 2;
    }

    public static String getPriceText(int plan) {
        return "-";
    }

    public static String getSupportNumber(int plan) {
        return "-";
    }

    public static int getInfoTextId() {
        return INFO_TEXT;
    }
}
