/* Stand-in for the MPAndroidChart chart library, which no registry here serves: only the members
 * that ReportsActivity calls, holding the data it is given and drawing plain shapes from it. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
