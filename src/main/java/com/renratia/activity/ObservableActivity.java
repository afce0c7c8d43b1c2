package com.renratia.activity;

/**
 * An activity whose results can be observed.
 */
public interface ObservableActivity {

    /**
     * Sets the observer that the activity's later results are passed to.
     */
    public void setActivityObserver(ActivityObserver observer);
}
