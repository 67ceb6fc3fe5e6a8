// Stand-in for Brigadier's RequiredArgumentBuilder: a node for one argument.
package com.mojang.brigadier.builder;

import java.util.Map;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    public boolean accepts(String word, Map<String, Object> arguments) {
        // A word the type cannot parse makes this node refuse it; Brigadier's argument types throw
        // a syntax error instead.
        T value = type.parse(word);
        if (value == null) {
            return false;
        }
        arguments.put(name, value);
        return true;
    }
}
