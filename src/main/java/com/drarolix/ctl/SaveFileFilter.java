package com.drarolix.ctl;

import java.io.File;
import java.io.FilenameFilter;

/**
* Filter class accepting save files and the network settings file.
*/
final class SaveFileFilter implements FilenameFilter
{
    /**
     * Accepts the given file
     */
    public final boolean accept(final File dir, final String name)
    {
        // Matches anywhere in the name, so names that only contain ".save", such as "a.save.bak",
        // are accepted too.
        return (name.contains(".save")) || (name.contains("network.json"));
    }
};
