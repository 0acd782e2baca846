/*
 * Immutable pair of title text and an int image value, both fixed by the constructor.
 */
package com.brivero.gujarat.Modes;

public class Menu_Model {
    String Title;
    int Image;

    public Menu_Model(String title, int image) {
        Title = title;
        Image = image;
    }

    public String getTitle() {
        return Title;
    }

    public int getImage() {
        return Image;
    }
}
