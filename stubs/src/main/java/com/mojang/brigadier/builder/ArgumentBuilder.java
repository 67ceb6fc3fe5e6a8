// Stand-in for Brigadier's ArgumentBuilder: a command node with its children and command.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    public final String name;
    public Command<S> command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    /** Whether this node takes the word, keeping what an argument parses from it. */
    public abstract boolean accepts(String word, Map<String, Object> arguments);

    @SuppressWarnings("unchecked")
    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }
}
