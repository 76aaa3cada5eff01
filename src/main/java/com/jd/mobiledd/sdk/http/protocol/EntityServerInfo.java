/*
 * Holds one server endpoint (host, port and protocol) together with success and failure counters
 * and a time string. Equality and hashing use only host and port, so entries for the same endpoint
 * match in sets and maps whatever their counters are. compareTo orders by success count, highest
 * first.
 */
package com.jd.mobiledd.sdk.http.protocol;

public class EntityServerInfo implements Comparable<EntityServerInfo> {
  public String host;
  /**
   * Stays -1 when the no-argument constructor is used.
   */
  public int port = -1;
  public String protocol;
  public int success = 0;
  public int failure = 0;


  public String time;

  public EntityServerInfo() {}

  public EntityServerInfo(String host, int port) {
    this(host, port, "");
  }

  public EntityServerInfo(String host, int port, String protocol) {
    this.host = host;
    this.port = port;
    this.protocol = protocol;
  }


  @Override
  public int compareTo(EntityServerInfo another) {
    if (another != null) {
      // Example: success 5 against 3 returns -1, so the entry with 5 sorts first. A null argument
      // also returns -1.
      if (this.success < another.success) {
        return 1;
      } else if (this.success > another.success)
        return -1;
      else
        return 0;
    } else
      return -1;
  }


  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((host == null) ? 0 : host.hashCode());
    result = prime * result + port;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    EntityServerInfo other = (EntityServerInfo) obj;
    if (host == null) {
      if (other.host != null)
        return false;
    } else if (!host.equals(other.host))
      return false;
    if (port != other.port)
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "EntityServerInfo [host=" + host + ", port=" + port + ",protocol=" + protocol + ", success=" + success
        + ", failure=" + failure + ", time=" + time + "]";
  }



}
