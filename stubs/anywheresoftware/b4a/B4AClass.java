// Replacement of the B4A runtime's base of B4X classes: an instance keeps its own BA (event hub).
package anywheresoftware.b4a;

public interface B4AClass {
    abstract class ImplB4AClass implements B4AClass {
        public BA ba;
    }
}
