// Equipment part of the attach (enchant) fee.
public class PriceTable {
    /** By equipment grade 0..4. */
    static int[] equipCosts = {100, 200, 400, 800, 1500};
}
