/*
 * Lists three build certificates, each pairing a fingerprint string with a debuggable flag and a
 * log level. Callers read these through the InfraApi.Certificate accessors; each accessor returns
 * the value fixed by the constant's constructor call.
 */
package ai.over.messages;

import com.nu.art.infra.android.core.infraApi.InfraApi;
import com.nu.art.infra.android.core.logger.Log;

public enum MessagesCertificate
  implements InfraApi.Certificate {

  /**
   * Only Debug is debuggable and logs at Verbose, while Staging and Production log at Info.
   */
  Debug("90:3e:c2:e9:35:71:90:6a:ac:1d:0e:58:c9:26:2d:6d", true, Log.LogLevel.Verbose),

  Staging("d1:4e:d3:47:b7:f9:61:a1:58:b6:01:5b:b0:3f:cb:22", false, Log.LogLevel.Info),
  Production("", false, Log.LogLevel.Info);

  private final String md5;
  private final boolean debuggable;
  private final Log.LogLevel logLevel;

  @Override
  public boolean isDebuggable() {
    return debuggable;
  }

  @Override
  public String getMD5() {
    return md5;
  }

  MessagesCertificate(String md5, boolean debuggable, Log.LogLevel logLevel) {
    this.md5 = md5;
    this.debuggable = debuggable;
    this.logLevel = logLevel;
  }

  @Override
  public Log.LogLevel logLevel() {
    return logLevel;
  }

  @Override
  public InfraApi.Environment getEnvironment() {
    return null;
  }
}
