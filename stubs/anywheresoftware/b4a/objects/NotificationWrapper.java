// Stand-in for the B4A Notification object: the app only constructs it, so it has no members.
package anywheresoftware.b4a.objects;

public class NotificationWrapper {
}
