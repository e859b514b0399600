// Stand-in for the Kingdee Cosmic platform's class of this name: the type of a record, named by its entity number.
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
