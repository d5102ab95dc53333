// Replacement of the B4A runtime's exception type (the parameter type of Application_Error).
package anywheresoftware.b4a.objects;

public class B4AException extends Exception {
}
