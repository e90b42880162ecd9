/* Stand-in for RongCloud IMKit's io.rong.imkit.manager.IUnReadMessageObserver, which no registry here serves: told
 * the unread count of the conversation types it was registered for, on registration and after each change. */
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
