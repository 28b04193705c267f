// Stand-in host: starts the stand-in server on a data folder (the first argument), enables the
// plugin, then reads one world or player action per line from standard input and prints what each
// line did. The actions:
//   fill WORLD X1 Y1 Z1 X2 Y2 Z2 MATERIAL     join NAME WORLD X Y Z [op]     permit NAME NODE
//   move NAME WORLD X Y Z     quit NAME     explode WORLD X Y Z RADIUS     tnt WORLD X Y Z RADIUS
//   te-explode NAME WORLD X Y Z RADIUS     te-cast NAME EFFECT AMPLIFIER     te-remove NAME EFFECT
// Blank lines and lines starting with # are skipped.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.enablePlugin(new File(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                System.out.println(run(server, line.split("\\s+")));
            } catch (RuntimeException e) {
                System.out.println("cannot do that: " + e);
            }
        }
    }

    private static String run(StandInServer server, String[] a) {
        switch (a[0]) {
            case "fill":
                return server.getWorld(a[1]).fill(number(a[2]), number(a[3]), number(a[4]), number(a[5]),
                        number(a[6]), number(a[7]), Material.valueOf(a[8])) + " blocks set";
            case "join":
                return server.join(a[1], location(server, a, 2), a.length > 6 && a[6].equals("op")).toString();
            case "permit":
                server.getPlayer(a[1]).addPermission(a[2]);
                return a[1] + " may " + a[2];
            case "move":
                server.move(server.getPlayer(a[1]), location(server, a, 2));
                return server.getPlayer(a[1]).toString();
            case "quit":
                StandInPlayer leaving = server.getPlayer(a[1]);
                server.quit(leaving);
                return leaving + " (gone)";
            case "explode":
                return server.explodeBlock(location(server, a, 1), number(a[5])) + " blocks broken";
            case "tnt":
                return server.explodeEntity(location(server, a, 1), number(a[5])) + " blocks broken";
            case "te-explode":
                return server.tokenEnchantExplode(server.getPlayer(a[1]), location(server, a, 2), number(a[6]))
                        + " blocks broken";
            case "te-cast":
                server.castEffect(server.getPlayer(a[1]),
                        new PotionEffect(PotionEffectType.getByName(a[2]), Integer.MAX_VALUE, number(a[3])));
                return server.getPlayer(a[1]).toString();
            case "te-remove":
                server.removeEffect(server.getPlayer(a[1]), PotionEffectType.getByName(a[2]));
                return server.getPlayer(a[1]).toString();
            default:
                return "unknown action " + a[0];
        }
    }

    private static int number(String text) {
        return Integer.parseInt(text);
    }

    private static Location location(StandInServer server, String[] a, int from) {
        return new Location(server.getWorld(a[from]), Double.parseDouble(a[from + 1]),
                Double.parseDouble(a[from + 2]), Double.parseDouble(a[from + 3]));
    }
}
