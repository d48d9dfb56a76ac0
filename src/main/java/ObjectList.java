/*
 * Extends Vector with chainable bulk operations: subtract and append modify this list in place and
 * return it, while copy builds a new list holding the same element references.
 */
import java.util.Vector;

/**
 * A Vector extension with set-like subtract, copy and append operations.
 */
public class ObjectList extends Vector {
    public ObjectList() {
    }
    public ObjectList subtract(ObjectList list) {
        // removeElement drops only the first equal match, so an element present twice here
        // survives one matching entry.
        for (int i = 0; i < list.size(); i++)
        	removeElement(list.elementAt(i));
        return this;
    }
    
    public ObjectList copy() {
        ObjectList newList = new ObjectList();
        for (int i = 0; i < size(); ++i)
            newList.addElement(elementAt(i));
        return newList;
    }
    
    public ObjectList append(ObjectList list) {
        for (int i = 0; i < list.size(); ++i)
            addElement(list.elementAt(i));
        return this;
    }
}
