package daemon;

import fenlarel.CSThread;
import receiver.ServerTCP;
import receiver.UdpSIADC09ServerThread;
import ssl.ClientJSON;
import ssl.ServerJSON;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class JavaDaemon {
        private String[] args;

        public void init(String[] args) {
            this.args = args;
            System.out.printf("Init params %s%n", Arrays.toString(args));
        }

        /**
         * args: central-station address (or SERVER), its port, ManitouXML|ADEMCO685|SURGARD, line,
         * KEEP|CLOSE, SIA DC-09 port, AES key, JSON port, and optionally cloud host, central-station
         * id and trust mode.
         */
        public void start() throws Exception {
            System.out.println("start server life...");
            CSThread cs = new CSThread(args[0], args[1], args[2], args[3], args[4]);
            new UdpSIADC09ServerThread(cs, args[5], args[6]);
            new ServerTCP(cs, args[5], args[6]);
            onItsOwnThread(() -> new ServerJSON(args[7], cs));
            if (args.length > 10)
                onItsOwnThread(() -> new ClientJSON(args[8], args[9], cs, args[10]));
        }

        /** ServerJSON and ClientJSON serve in their constructors, which never return. */
        private static void onItsOwnThread(Callable<Object> part) {
            new Thread(() -> {
                try {
                    part.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }

        public void stop() {
            System.out.println("stop signal recieved...");
        }

        public void destroy() {
            System.out.println("destoying all objects...");
        }
    }
