/*
 * Exercises NetworkUtils against the real interfaces of the machine running the tests, so results
 * are compared with what java.net reports rather than with fixed addresses.
 */
package com.mitatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashSet;
import org.junit.Test;

public class NetworkUtilsTest {
   @Test
   public void portsAreValidInRangeAndAvailableWhenNoSocketHoldsThem() throws Exception {
      assertTrue(NetworkUtils.isValidPort(0));
      assertTrue(NetworkUtils.isValidPort(65535));
      assertFalse(NetworkUtils.isValidPort(-1));
      assertFalse(NetworkUtils.isValidPort(65536));

      int port;
      // Binding port 0 gives a port that is certainly taken while the socket is open and free
      // again once try closes it. Port 70000 is out of range, so it is never available.
      try (ServerSocket socket = new ServerSocket(0)) {
         port = socket.getLocalPort();
         assertFalse(NetworkUtils.isPortAvailable(port));
      }
      assertTrue(NetworkUtils.isPortAvailable(port));
      assertFalse(NetworkUtils.isPortAvailable(70000));
   }

   @Test
   public void theLocalAddressIsAnIpv4AddressOfThisMachine() throws Exception {
      InetAddress local = NetworkUtils.getLocalIpAddress();
      LinkedHashSet<InetAddress> outside = NetworkUtils.filterInetAddresses(ip -> !ip.isLoopbackAddress() && ip instanceof Inet4Address);
      assertTrue(local instanceof Inet4Address);
      // On a machine with no non-loopback IPv4 address the result must equal
      // InetAddress.getLocalHost. Otherwise it must be one of the filtered addresses.
      assertTrue(outside.isEmpty() ? local.equals(InetAddress.getLocalHost()) : outside.contains(local));
      assertArrayEquals(NetworkInterface.getByInetAddress(local).getHardwareAddress(), NetworkUtils.getLocalMacAddress());
   }

   @Test
   public void filtersKeepWhatTheyAcceptAndMacAddressesFollowTheirInterface() throws Exception {
      LinkedHashSet<InetAddress> all = NetworkUtils.filterInetAddresses(null);
      LinkedHashSet<InetAddress> loopback = NetworkUtils.filterInetAddresses(InetAddress::isLoopbackAddress);
      assertTrue(all.containsAll(loopback));
      assertTrue(loopback.contains(InetAddress.getByName("127.0.0.1")));
      assertTrue(loopback.stream().allMatch(InetAddress::isLoopbackAddress));
      // A null filter keeps every address, so the set's size equals the count of addresses over
      // all interfaces. This holds only while no address appears on two interfaces.
      assertEquals(Collections.list(NetworkInterface.getNetworkInterfaces()).stream().mapToLong(i -> Collections.list(i.getInetAddresses()).size()).sum(), all.size());

      assertNull(NetworkUtils.getMacAddress(null));
      InetAddress loop = InetAddress.getByName("127.0.0.1");
      assertArrayEquals(NetworkInterface.getByInetAddress(loop).getHardwareAddress(), NetworkUtils.getMacAddress(loop));
   }
}
