package com.weldazo.voxelui.debug;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Ring-buffer en mémoire des payloads réseau capturés. Permet au panneau
 * Debug de lister ce qui transite en pseudo-temps-réel sans avoir à logger
 * en fichier.
 *
 * <p>Capture-only — n'altère jamais le contenu des packets.</p>
 *
 * <p>Les accès au buffer sont synchronisés. {@link #MAX_ENTRIES}
 * borne la mémoire ; les anciennes entrées sont évincées.</p>
 */
public final class PacketCapture {

    /**
     * Upper bound on retained entries; adding the 129th entry evicts the oldest, so memory use
     * stays bounded.
     */
    public static final int MAX_ENTRIES = 128;

    /** Sens du flux. */
    public enum Dir { OUT, IN }

    /** Famille de packet. */
    public enum Kind {
        ACTION_REQUEST, ACTION_RESPONSE,
        DATA_REQUEST,   DATA_RESPONSE,
        SYNC_SUBSCRIBE, SYNC_UNSUBSCRIBE, SYNC_UPDATE
    }

    /**
     * Une entrée du flux capturé.
     *
     * @param ts       {@link System#currentTimeMillis()} au moment de la capture.
     * @param dir      OUT (vers le serveur) ou IN (depuis le serveur).
     * @param kind     famille de packet.
     * @param id       id de la cible (action ou provider) — utile pour filtrer.
     * @param ok       {@code false} si l'échange a échoué.
     * @param detail   info courte en lecture humaine (nombre de bindings,
     *                 message serveur, raison du refus, etc.).
     */
    public record Entry(long ts, Dir dir, Kind kind, String id, boolean ok, String detail) {

        /** Label court de la famille de packet. */
        public String shortKind() {
            // This switch expression has no default, so adding a Kind constant without a matching
            // case here fails to compile.
            return switch (kind) {
                case ACTION_REQUEST      -> "ACT.req";
                case ACTION_RESPONSE     -> "ACT.res";
                case DATA_REQUEST        -> "DAT.req";
                case DATA_RESPONSE       -> "DAT.res";
                case SYNC_SUBSCRIBE      -> "SYN.sub";
                case SYNC_UNSUBSCRIBE    -> "SYN.uns";
                case SYNC_UPDATE         -> "SYN.upd";
            };
        }
    }

    /**
     * The oldest entry is at the head and the newest at the tail; every access to it happens
     * inside a synchronized method.
     */
    private static final Deque<Entry> RING = new ArrayDeque<>();
    private static volatile boolean capturing = true;

    private PacketCapture() {}

    /**
     * Enregistre une entrée. N'a aucun effet si {@link #isCapturing()} renvoie
     * {@code false}.
     */
    public static synchronized void record(Dir dir, Kind kind, String id, boolean ok, String detail) {
        // When capture is off, the entry is dropped entirely; nothing is buffered for later.
        if (!capturing) return;
        RING.addLast(new Entry(System.currentTimeMillis(), dir, kind, id, ok, detail));
        while (RING.size() > MAX_ENTRIES) RING.removeFirst();
    }

    /** Snapshot du buffer, ordre FIFO. */
    public static synchronized List<Entry> snapshot() {
        // Returns a copy so the panel can iterate without holding the lock while record keeps
        // appending.
        return new ArrayList<>(RING);
    }

    /** Vide le buffer. */
    public static synchronized void clear() {
        RING.clear();
    }

    public static synchronized int size() { return RING.size(); }

    public static boolean isCapturing() { return capturing; }

    /** Active/désactive la capture. Les entrées existantes ne sont pas purgées. */
    public static void setCapturing(boolean enabled) {
        capturing = enabled;
    }
}
