/*
 * Pairs players into two-player games through three routes: a public queue matched to any free
 * arena, per-arena queues matched to their own arena, and private sessions that a guest joins with
 * a six-character code. Queue membership is spread over publicQueue, mapQueues and playerSessions,
 * and isInAnyQueue consults all three so the join methods can refuse players already waiting or in
 * a game. tryMatch runs from a repeating scheduler task and after each queue join. It prunes
 * offline players, drains each map queue in pairs, then the public queue, then tries one cross
 * pairing of a leftover public player with a map-queue player. Private sessions skip tryMatch and
 * start the game as soon as a guest joins.
 */
package fr.velsavo.cakewars.matchmaking;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.arena.ArenaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MatchmakingManager {

    private final CakeWarsPlugin plugin;
    private final ArenaManager arenaManager;

    /**
     * Players willing to play on any arena, in join order; matching takes them two at a time from
     * the head.
     */
    private final LinkedList<UUID> publicQueue = new LinkedList<>();

    /**
     * Keyed by arena id and created on first join by computeIfAbsent; lists that become empty stay
     * in the map.
     */
    private final Map<String, LinkedList<UUID>> mapQueues = new HashMap<>();

    /**
     * Open private sessions keyed by their code, which generateCode builds from upper-case letters
     * and digits only.
     */
    private final Map<String, PrivateSession> privateSessions = new HashMap<>();

    /**
     * Maps a host to the code of the session they created; guests are never recorded here, so this
     * is how a host counts as queued.
     */
    private final Map<UUID, String> playerSessions = new HashMap<>();

    public MatchmakingManager(CakeWarsPlugin plugin, ArenaManager arenaManager) {
        this.plugin = plugin;
        this.arenaManager = arenaManager;

        // Runs tryMatch every 20 ticks after a 20-tick delay, so arenas that free up later still
        // get used even when nobody new joins.
        Bukkit.getScheduler().runTaskTimer(plugin, this::tryMatch, 20L, 20L);
    }

    public boolean joinPublicQueue(Player player) {
        UUID uuid = player.getUniqueId();
        if (isInAnyQueue(uuid)) { msg(player, "§cTu es déjà en file d'attente !"); return false; }
        if (arenaManager.getGameByPlayer(uuid) != null) { msg(player, "§cTu es déjà en partie !"); return false; }

        publicQueue.add(uuid);
        msg(player, "§aTu as rejoint la file d'attente ! §7(" + publicQueue.size() + " en attente)");
        tryMatch();
        return true;
    }

    public boolean joinMapQueue(Player player, String arenaId) {
        UUID uuid = player.getUniqueId();
        if (isInAnyQueue(uuid)) { msg(player, "§cTu es déjà en file d'attente !"); return false; }
        if (arenaManager.getGameByPlayer(uuid) != null) { msg(player, "§cTu es déjà en partie !"); return false; }

        Arena a = arenaManager.getArena(arenaId);
        if (a == null || !a.isReady()) { msg(player, "§cCette arène n'est pas disponible."); return false; }

        // The list size shown in the message is read after the add, so the first player sees 1.
        mapQueues.computeIfAbsent(arenaId, k -> new LinkedList<>()).add(uuid);
        msg(player, "§aTu as rejoint la file pour §e" + a.getDisplayName() + " §7(" + mapQueues.get(arenaId).size() + " en attente)");
        tryMatch();
        return true;
    }

    public String createPrivateSession(Player player, String arenaId) {
        UUID uuid = player.getUniqueId();
        if (isInAnyQueue(uuid)) { msg(player, "§cQuitte d'abord ta file d'attente."); return null; }
        if (arenaManager.getGameByPlayer(uuid) != null) { msg(player, "§cTu es déjà en partie !"); return null; }

        Arena a = arenaManager.getArena(arenaId);
        if (a == null || !a.isReady()) { msg(player, "§cCette arène n'est pas disponible."); return null; }

        String code = generateCode();
        PrivateSession s = new PrivateSession(code, arenaId, uuid);
        privateSessions.put(code, s);
        playerSessions.put(uuid, code);

        msg(player, "§aSession privée créée ! Code: §e§l" + code);
        msg(player, "§7Partage ce code pour qu'un joueur te rejoigne.");
        msg(player, "§7Ou attends qu'on rejoigne via le menu.");

        if (a.getLobbySpawn() != null) player.teleport(a.getLobbySpawn());
        return code;
    }

    public boolean joinPrivateSession(Player player, String code) {
        UUID uuid = player.getUniqueId();
        // Upper-casing lets a code typed in lower case still find the session.
        String upperCode = code.toUpperCase();

        PrivateSession session = privateSessions.get(upperCode);
        if (session == null) { msg(player, "§cSession introuvable. Vérifie le code."); return false; }

        if (session.getHost().equals(uuid)) { msg(player, "§cC'est ta propre session !"); return false; }
        if (arenaManager.getGameByPlayer(uuid) != null) { msg(player, "§cTu es déjà en partie !"); return false; }
        // A guest already in a queue, or hosting a session of their own, is pulled out of it so
        // they can join; the host cannot join their own session.
        if (isInAnyQueue(uuid)) removeFromQueue(uuid);

        Arena a = arenaManager.findAvailableArena(session.getArenaId());
        if (a == null) { msg(player, "§cL'arène n'est plus disponible."); return false; }

        UUID hostUUID = session.getHost();
        privateSessions.remove(upperCode);
        playerSessions.remove(hostUUID);

        Player host = Bukkit.getPlayer(hostUUID);
        if (host == null) { msg(player, "§cL'hôte s'est déconnecté."); return false; }

        msg(player, "§aMatch trouvé ! §7vs §e" + host.getName());
        msg(host,   "§aMatch trouvé ! §7vs §e" + player.getName());
        arenaManager.startGame(a, hostUUID, uuid);
        return true;
    }

    /**
     * Returns a copy, so callers cannot change the session map.
     */
    public List<PrivateSession> getPrivateSessions() {
        return new ArrayList<>(privateSessions.values());
    }

    public boolean leaveQueue(Player player) {
        UUID uuid = player.getUniqueId();
        // A host sits in no queue list, so cancelling the session answers the request and returns
        // without touching the queues.
        String session = playerSessions.remove(uuid);
        if (session != null) { privateSessions.remove(session); msg(player, "§eSession privée annulée."); return true; }
        if (removeFromAllQueues(uuid)) { msg(player, "§eTu as quitté la file d'attente."); return true; }
        msg(player, "§cTu n'es dans aucune file."); return false;
    }

    public boolean isInAnyQueue(UUID uuid) {
        if (publicQueue.contains(uuid)) return true;
        if (playerSessions.containsKey(uuid)) return true;
        for (LinkedList<UUID> q : mapQueues.values()) if (q.contains(uuid)) return true;
        return false;
    }

    public void removeFromQueue(UUID uuid) {
        removeFromAllQueues(uuid);
        // Unlike leaveQueue this sends no message and clears both queue entries and any hosted
        // session.
        String s = playerSessions.remove(uuid);
        if (s != null) privateSessions.remove(s);
    }

    private boolean removeFromAllQueues(UUID uuid) {
        boolean r = publicQueue.remove(uuid);
        // The non-short-circuit |= makes every map queue get visited; the result is true if the
        // player was removed anywhere.
        for (LinkedList<UUID> q : mapQueues.values()) r |= q.remove(uuid);
        return r;
    }

    public int getQueueSize() {
        int t = publicQueue.size();
        for (LinkedList<UUID> q : mapQueues.values()) t += q.size();
        return t;
    }

    private void tryMatch() {
        // Offline players are dropped first so that pairs are normally made from players who are
        // online.
        publicQueue.removeIf(u -> Bukkit.getPlayer(u) == null);
        mapQueues.values().forEach(q -> q.removeIf(u -> Bukkit.getPlayer(u) == null));

        // Iterates over a copy of the entry set taken before matching starts.
        for (Map.Entry<String, LinkedList<UUID>> entry : new ArrayList<>(mapQueues.entrySet())) {
            LinkedList<UUID> q = entry.getValue();
            // Example: a map queue of 5 players with two free copies of that arena yields two
            // games and leaves 1 waiting; the loop stops early when no arena is free.
            while (q.size() >= 2) {
                Arena a = arenaManager.findAvailableArena(entry.getKey());
                if (a == null) break;
                UUID u1 = q.poll(), u2 = q.poll();
                // On failure the second player goes back to the front of this queue; the first is
                // not re-added here.
                if (!startMatch(u1, u2, a) && u2 != null) q.addFirst(u2);
            }
        }

        while (publicQueue.size() >= 2) {
            Arena a = arenaManager.findAvailableArena();
            // Returning here also skips the cross pairing below, since no arena is free for the
            // public queue.
            if (a == null) return;
            UUID u1 = publicQueue.poll(), u2 = publicQueue.poll();
            if (!startMatch(u1, u2, a) && u2 != null) publicQueue.addFirst(u2);
        }

        // Pair a leftover public player with someone waiting for a specific map
        if (!publicQueue.isEmpty()) {
            for (Map.Entry<String, LinkedList<UUID>> entry : mapQueues.entrySet()) {
                if (entry.getValue().isEmpty()) continue;
                Arena a = arenaManager.findAvailableArena(entry.getKey());
                if (a == null) continue;
                // Polls one player from each side; the loop ends after the first game that starts,
                // so at most one cross pairing happens per call.
                if (startMatch(publicQueue.poll(), entry.getValue().poll(), a)) break;
            }
        }
    }

    /**
     * Returns false if the first player is offline; if the second is missing, the first is put
     * back at the front of the public queue.
     */
    private boolean startMatch(UUID u1, UUID u2, Arena a) {
        Player p1 = Bukkit.getPlayer(u1), p2 = u2 != null ? Bukkit.getPlayer(u2) : null;
        if (p1 == null) return false;
        if (p2 == null) { publicQueue.addFirst(u1); return false; }
        msg(p1, "§aMatch trouvé ! §7vs §e" + p2.getName() + " §7sur §e" + a.getDisplayName());
        msg(p2, "§aMatch trouvé ! §7vs §e" + p1.getName() + " §7sur §e" + a.getDisplayName());
        arenaManager.startGame(a, u1, u2);
        return true;
    }

    private String generateCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        // Six picks from a 32-character alphabet give 32^6 = 1,073,741,824 possible codes.
        for (int i = 0; i < 6; i++) sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        String code = sb.toString();
        // On a clash with an open session it recurses and draws a fresh code.
        return privateSessions.containsKey(code) ? generateCode() : code;
    }

    private void msg(Player p, String m) {
        // The prefix is read from config on each message, so config changes take effect at once;
        // '&' is turned into the section sign.
        p.sendMessage(plugin.getConfig().getString("settings.prefix", "§d§l[CakeWars] §r").replace('&', '§') + m);
    }

    /**
     * Immutable record of one open session; createdAt holds the creation time in epoch
     * milliseconds.
     */
    public static class PrivateSession {
        private final String code, arenaId;
        private final UUID host;
        private final long createdAt;
        public PrivateSession(String code, String arenaId, UUID host) {
            this.code = code; this.arenaId = arenaId; this.host = host;
            this.createdAt = System.currentTimeMillis();
        }
        public String getCode() { return code; }
        public String getArenaId() { return arenaId; }
        public UUID getHost() { return host; }
        public long getCreatedAt() { return createdAt; }
    }
}
