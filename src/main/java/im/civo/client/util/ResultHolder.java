/*
 * Abstract holder for one result value; applying urls and paths and executing are left to
 * subclasses.
 */
package im.civo.client.util;

public abstract class ResultHolder {

    Object value;

    public abstract void apply(String[] urls, String[] filePaths);

    public abstract void execute();

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
