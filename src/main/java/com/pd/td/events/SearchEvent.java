package com.pd.td.events;

/** Received by LocalSearchFragment, which shows its hint dialog. */
public class SearchEvent {
}
