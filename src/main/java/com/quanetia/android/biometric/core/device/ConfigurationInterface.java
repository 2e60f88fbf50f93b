package com.quanetia.android.biometric.core.device;

import java.util.Map;

/**
 * Key/value parameters of a device, such as "param.key.serialname" or the USB vid and pid.
 */
public interface ConfigurationInterface {

    void addParameter(String key, Object parameter);

    void addParameters(Map<String, Object> parameters);

    void clearParameters();

    void removeParameter(String key);
}
