package fr.brivevio.kitchen.components.OrdersView;

public class StringFormatter {

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest:
     * "grande TAILLE" gives "Grande Taille".
     */
    public static String capitalizeFirstLetters(String text) {
        StringBuilder sb = new StringBuilder();
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            sb.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
