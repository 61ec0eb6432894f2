// Stands in for com.google.a.a.d_2, a type of an unknown Google library that
// CachedRequest casts cacheable results to: the request results extend it.
package com.google.a.a;

public class d_2 {
}
