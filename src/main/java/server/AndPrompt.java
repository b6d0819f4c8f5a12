/*
 * Builds a spoken list from up to 30 items of another prompt, with short pauses between items and
 * "and" before the last.
 */
package server;

class AndPrompt extends CatPrompt {

    private static final int cMaxAnd = 30;

    public AndPrompt(CatPrompt p) {
        int cAnd = Math.min(p.size(), cMaxAnd);
        for (int i = 0; i < cAnd; i++) {
            add(p.elementAt(i));
            // With 3 items this gives e0, pause, e1, "and", e2. With 35 items only 30 are used, so
            // no "and" is added and "and others" follows.
            if (i == cAnd - 2 && (cAnd == p.size())) {
                add("P.and");
            } else if (i < cAnd - 2) {
                add(new SilencePrompt(0.1));
            }
        }
        if (cAnd < p.size()) {
            add("P.and_others");
        }
    }
}
