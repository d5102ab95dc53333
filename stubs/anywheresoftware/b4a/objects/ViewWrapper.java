// Replacement of the B4A runtime's ViewWrapper: only its view-id counter, which each activity resets.
package anywheresoftware.b4a.objects;

public class ViewWrapper {
    public static int lastId;
}
