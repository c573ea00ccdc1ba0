/*
 * Answers local network questions with the JDK socket and interface APIs. isPortAvailable checks a
 * port by briefly binding a TCP socket and then a UDP socket on it. getLocalIpAddress picks an
 * IPv4 address from filterInetAddresses, which walks every interface's addresses through a
 * predicate, and getLocalMacAddress passes that choice to getMacAddress. Interface enumeration
 * failures surface as hutool UtilException rather than as checked exceptions.
 */
package com.mitatro;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.exceptions.UtilException;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class NetworkUtils {
   /**
    * A port counts as free only if a TCP server socket and then a UDP socket can each bind it.
    * Each socket is closed before the next one opens, so the check holds no port afterwards, and
    * another process may take the port right after. Port 0 passes isValidPort, and binding 0 takes
    * any free port, so it reports true whenever any port can be bound.
    */
   public static boolean isPortAvailable(int port) {
      if (!isValidPort(port)) {
         return false;
      } else {
         try {
            ServerSocket ss = new ServerSocket(port);

            try {
               ss.setReuseAddress(true);
            } catch (Throwable error) {
               // Close before rethrowing so the port is released; a failure while closing is kept
               // as a suppressed exception.
               try {
                  ss.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }

               throw error;
            }

            ss.close();

            try {
               DatagramSocket ds = new DatagramSocket(port);

               try {
                  ds.setReuseAddress(true);
               } catch (Throwable error) {
                  try {
                     ds.close();
                  } catch (Throwable closeError) {
                     error.addSuppressed(closeError);
                  }

                  throw error;
               }

               ds.close();
            } catch (IOException e) {
               // The UDP bind failed, so the port is taken for UDP even though the TCP bind
               // succeeded.
               return false;
            }

            return true;
         } catch (IOException e) {
            return false;
         }
      }
   }

   public static InetAddress getLocalIpAddress() {
      LinkedHashSet<InetAddress> localIps = filterInetAddresses((inetAddress) -> {
         return !inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address;
      });
      if (CollUtil.isNotEmpty(localIps)) {
         InetAddress ip4 = null;
         Iterator<InetAddress> iterator = localIps.iterator();

         while(iterator.hasNext()) {
            InetAddress ip = iterator.next();
            if (!ip.isSiteLocalAddress()) {
               return ip;
            }

            if (ip4 == null) {
               ip4 = ip;
            }
         }

         if (ip4 != null) {
            return ip4;
         }
      }

      // With no IPv4 candidate, this falls back to the host name lookup, which may yield a
      // loopback address. It returns null if the name cannot be resolved.
      try {
         return InetAddress.getLocalHost();
      } catch (UnknownHostException e) {
         return null;
      }
   }

   public static LinkedHashSet<InetAddress> filterInetAddresses(ItemFilter<InetAddress> predicate) {
      Enumeration<NetworkInterface> interfaces;
      try {
         interfaces = NetworkInterface.getNetworkInterfaces();
      } catch (SocketException e) {
         throw new UtilException(e);
      }

      if (interfaces == null) {
         throw new UtilException("Get network interface error!");
      } else {
         // A LinkedHashSet keeps interface-then-address order, which the first-match choice in
         // getLocalIpAddress depends on. It also drops an address reported by two interfaces.
         LinkedHashSet<InetAddress> ips = new LinkedHashSet<>();

         while(interfaces.hasMoreElements()) {
            Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();

            while(addresses.hasMoreElements()) {
               InetAddress ip = addresses.nextElement();
               // A null predicate accepts every address.
               if (ip != null && (predicate == null || predicate.accept(ip))) {
                  ips.add(ip);
               }
            }
         }

         return ips;
      }
   }

   /**
    * Returns null when no address is found, when no interface owns the address, or when that
    * interface has no hardware address.
    */
   public static byte[] getLocalMacAddress() {
      return getMacAddress(getLocalIpAddress());
   }

   public static byte[] getMacAddress(InetAddress inetAddress) {
      if (inetAddress == null) {
         return null;
      } else {
         try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
            byte[] macAddress = null;
            if (null != networkInterface) {
               macAddress = networkInterface.getHardwareAddress();
            }

            return macAddress;
         } catch (SocketException e) {
            throw new UtilException(e);
         }
      }
   }

   /**
    * Accepts the inclusive range 0 to 65535, the unsigned 16-bit port range.
    */
   public static boolean isValidPort(int port) {
      return port >= 0 && port <= 65535;
   }
}
