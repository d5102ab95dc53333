// Replacement of the B4A runtime's activity marker interface (activities collect their menu items through it).
package anywheresoftware.b4a;

public interface B4AActivity {
    void addMenuItem(B4AMenuItem item);
}
