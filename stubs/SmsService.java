// Stand-in for the SMS billing service, which cannot be had here; answers unpaid.
public class SmsService {
    private static boolean paid;

    /** For tests only: makes the service answer paid (true) or unpaid (false). */
    public static void setPaid(boolean answer) {
        paid = answer;
    }

    /** Sends the purchase message for SMS item id; true when the service answers paid. */
    public static boolean send(int id) {
        return paid;
    }
}
