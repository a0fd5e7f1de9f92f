// Stand-in for the MobTech SMSSDK (not served by any registry): callback for SMSSDK results,
// called on a background thread.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
