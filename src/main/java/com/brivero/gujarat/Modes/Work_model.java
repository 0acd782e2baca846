/*
 * Plain holder of an Id string and a Name string, both null until set; nothing validates them.
 */
package com.brivero.gujarat.Modes;

public class Work_model {
    String Id;
    String Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
