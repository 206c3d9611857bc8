/*
 * Holds whether a panel is shown, set at construction and read through isPanelShown.
 */
package app.event4;

/**
 * Panel可见状态
 */
public class PanelState {
    public boolean panelShown;

    public PanelState(boolean panelShown) {
        this.panelShown = panelShown;
    }

    public boolean isPanelShown() {
        return panelShown;
    }
}
