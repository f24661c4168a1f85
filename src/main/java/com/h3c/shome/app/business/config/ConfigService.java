/*
 * Contract for reading, writing and removing typed settings addressed by a section and a key,
 * where clean acts on a whole section; each value type has a read overload with a fallback value
 * and one without.
 */
package com.h3c.shome.app.business.config;

import com.h3c.shome.app.business.Service;

public interface ConfigService extends Service {
    public String readString(String section, String key);

    public String readString(String section, String key, String defalutString);

    public int readInt(String section, String key);

    public int readInt(String section, String key, int defaultInt);

    public boolean readBoolean(String section, String key, boolean defaultBoolen);

    public boolean readBoolean(String section, String key);

    public void write(String section, String key, int value);

    public void write(String section, String key, String value);

    public void write(String section, String key, boolean value);

    public void remove(String section, String key);

    public void clean(String section);
}
