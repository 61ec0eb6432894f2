// Stand-in for an event class of an unknown library (asked for as com.c.a_2), which MainActivity
// subscribes to on the EventBus and nothing posts.
package com.c;

public class a_2 {
}
