package com.google.firebase.components;

/**
 * Two lookups by class: a returns an instance, b returns an a_2 holder.
 */
public interface b_2 {
    <T> T a(Class<T> cls);

    <T> c.c.d.f.a_2<T> b(Class<T> cls);
}
