package com.pd.td.events;

/** Posted by the exit page; MainActivity finishes on it. */
public class RestartEvent {
}
