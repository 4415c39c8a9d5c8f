package com.google.firebase.components;

abstract class i implements b_2 {
    @Override
    public <T> T a(Class<T> anInterface) {
        c.c.d.f.a_2<T> provider = b(anInterface);
        // An unregistered class gives null here rather than an exception.
        if (provider == null) {
            return null;
        }
        return provider.get();
    }
}
