/*
 * Bundles a label with two int colour values, all set together by the single constructor and read
 * back through plain getters.
 */
package info.mivirel.kcdhrss.models;

/**
 * How a KF5 request status is shown: its label and the label's background and text colours.
 */
public class KF5RequestState {
    public String Name;
    public int Background;
    public int TextColor;

    /**
     * Arguments go in the order name, background, text colour; swapping the two ints swaps the
     * colours.
     */
    public KF5RequestState(String name, int background, int textColor) {
        Name = name;
        Background = background;
        TextColor = textColor;
    }

    public String getName() {
        return Name;
    }

    public int getBackground() {
        return Background;
    }

    public int getTextColor() {
        return TextColor;
    }
}
