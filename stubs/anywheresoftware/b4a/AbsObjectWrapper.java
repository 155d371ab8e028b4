/*
 * Stand-in for the B4A host's AbsObjectWrapper: holds the wrapped object that a library class works through.
 */
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> {
    private T object;

    public void setObject(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }
}
