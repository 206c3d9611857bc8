/*
 * Wraps one public boolean flag, set from the constructor argument.
 */
package event2;

public class RefreshState2 {
    public boolean refresh;

    public RefreshState2(boolean isRefresh){
        this.refresh = isRefresh;
    }

}
