/*
 * Loads an XML layout resource, maps it into a native Panel tree with subclass actions and layered
 * bindings, and substitutes an error, loading or blank panel when building fails or declared
 * server data is not ready. When the root element names a server data provider, each build
 * subscribes to pushed snapshots and requests data once; the response callbacks store the snapshot
 * and call rebuildRoot, which builds again with the new values bound. Network action handlers
 * created for the mapper record loading and result fields that supplier bindings read back, then
 * rebuild or refresh data on completion. Dialog state is cleared before every rebuild and synced
 * after it, on each render and on each tick, and tick also polls for hot reload when dev tools are
 * enabled.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ClientRuntime;
import com.weldazo.voxelui.client.ui.components.Button;
import com.weldazo.voxelui.client.ui.components.Label;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.components.ScrollPanel;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiHotReloadTracker;
import com.weldazo.voxelui.client.ui.xml.UiNetworkActionSpec;
import com.weldazo.voxelui.client.ui.xml.UiXmlDialogController;
import com.weldazo.voxelui.client.ui.xml.UiXmlMapper;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.UiXmlParser;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;
import com.weldazo.voxelui.networkaction.NetworkActionClientBridge;
import com.weldazo.voxelui.networkaction.NetworkActionResponsePayload;
import com.weldazo.voxelui.serverdata.ServerDataClientBridge;
import com.weldazo.voxelui.serverdata.ServerDataSnapshot;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Base class for VoxelUI screens authored in XML and compiled into the native node tree.
 */
@ApiStatus(ApiStability.BETA)
public abstract class XmlUIScreen extends UIScreen {
    /**
     * Shared by every XML screen; build, binding, subscription and hot reload failures are
     * reported here, not thrown to the caller.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Resource that every build loads; also shown on the build error panel and used as the source
     * name given to the mapper.
     */
    private final ResourceLocation layoutLocation;
    /**
     * Created once per screen for this layout; tick polls it only when dev tools and the tracker
     * are both enabled.
     */
    private final UiHotReloadTracker hotReloadTracker;
    private final UiXmlParser parser = new UiXmlParser();
    /**
     * Set by buildUI or rebuildRoot when a build falls back to the error panel; cleared at the
     * start of each buildUI and before each hot reload.
     */
    private boolean lastBuildFailed;
    private String lastBuildErrorMessage;
    /**
     * Becomes true only when a ready snapshot arrives through the request path and is never reset.
     * Before that, a loading snapshot yields an empty panel; after it, the loading card is shown
     * instead.
     */
    private boolean hasReceivedInitialData = false;
    /**
     * Provider declared by the last loaded layout, or null when it declares none; snapshots for
     * any other provider are ignored.
     */
    private ResourceLocation serverDataProviderId;
    /**
     * Id returned by the latest request; only a response carrying this exact id is applied, so
     * replies to cancelled or older requests are dropped.
     */
    private String pendingServerDataRequestId;
    private String serverDataSubscriptionId;
    /**
     * Starts idle; syncServerDataProvider moves it to loading, and responses replace it with ready
     * or error. Resetting it to idle is what makes the next build send a new request.
     */
    private ServerDataSnapshot serverDataSnapshot = ServerDataSnapshot.idle();
    /**
     * Only one network action is tracked at a time; starting a new one cancels this request first.
     */
    private String pendingNetworkActionRequestId;
    private UiNetworkActionSpec pendingNetworkActionSpec;
    private String networkActionLastActionId = "";
    /**
     * Initial text bound to networkAction.lastMessage until the first action runs.
     */
    private String networkActionLastMessage = "Aucune action serveur";
    private boolean networkActionLoading;
    private boolean networkActionLastSuccess;
    private boolean networkActionHasResult;
    /**
     * Holds the dialogs of the current tree; updateRoot is given each new root, and clear and sync
     * bracket every rebuild.
     */
    private final UiXmlDialogController xmlDialogs = new UiXmlDialogController();

    protected XmlUIScreen(Component title, ResourceLocation layoutLocation) {
        super(title);
        this.layoutLocation = layoutLocation;
        // The tracker is bound to the same location the screen loads, so polled changes always
        // refer to this layout.
        this.hotReloadTracker = UiHotReloadTracker.forLayout(layoutLocation);
    }

    /**
     * Rebuilds the XML screen without allowing binding/runtime refresh failures to close the screen.
     */
    @Override
    protected void rebuildRoot() {
        // Dialogs are cleared before the tree is replaced so none stay attached to nodes of the
        // old tree.
        this.clearXmlModalState();
        try {
            super.rebuildRoot();
        } catch (RuntimeException ex) {
            // A failure already recorded, for example by buildUI, is kept, so only the first
            // message is stored and logged.
            if (!this.lastBuildFailed) {
                this.lastBuildFailed = true;
                this.lastBuildErrorMessage = safeMessage(ex);
                LOGGER.error("[VoxelUI] Runtime binding error while laying out '{}': {}", this.layoutLocation, this.lastBuildErrorMessage, ex);
            }

            // If even the error panel cannot be installed, that second failure is swallowed so the
            // screen stays open with its previous tree.
            try {
                this.setRuntimeRoot(buildErrorPanel(ex));
            } catch (RuntimeException ignored) {}
        }
        // Runs on success and on failure alike, so the dialog controller always matches whichever
        // root ended up installed.
        this.syncXmlModalState();
    }

    /** Builds the XML layout and an error screen when loading or mapping fails. */
    @Override
    protected final Panel buildUI() {
        this.lastBuildFailed = false;
        this.lastBuildErrorMessage = null;
        try {
            // LinkedHashMap keeps actions in the order registerActions adds them; the map is
            // rebuilt from scratch on every build.
            Map<String, Object> actions = new LinkedHashMap<>();
            registerActions(actions);

            // The loader is given a plain mapper; the mapper that receives actions and bindings is
            // created separately below for the actual mapping.
            UiXmlResourceLoader loader = new UiXmlResourceLoader(parser, new UiXmlMapper());
            UiXmlNode rootNode = loadLayoutNode(loader, layoutLocation);
            ResourceLocation declaredProviderId = readServerDataProvider(rootNode);
            // Must run before the snapshot checks below: it may switch the snapshot to loading and
            // send the request, which is why a first build with a provider returns the blank
            // panel.
            syncServerDataProvider(declaredProviderId);
            if (declaredProviderId != null) {
                if (serverDataSnapshot.isLoading()) {
                    // Before any ready data has arrived an empty column is returned instead of the
                    // loading card, so the first open shows nothing rather than a flash of the
                    // card.
                    if (!this.hasReceivedInitialData) return new Panel(Direction.COLUMN, 0);
                    return buildServerDataLoadingPanel(declaredProviderId);
                }
                // An error snapshot replaces the layout entirely; the XML is mapped only once data
                // is ready or no provider is declared.
                if (serverDataSnapshot.isError()) {
                    return buildServerDataErrorPanel(declaredProviderId, serverDataSnapshot.errorMessage());
                }
            }

            // Lookups try subclass bindings first, then server data, then network action state;
            // the first non-null value wins, so a subclass binding can shadow a server value or a
            // networkAction.* key of the same path.
            UiBindingContext bindingContext = mergeBindingContexts(
                    createBindingContext(),
                    mergeBindingContexts(createServerBindingContext(), createNetworkActionBindingContext())
            );
            UINode root = new UiXmlMapper(actions, this::resolveNetworkAction, bindingContext)
                    .map(rootNode, UiXmlResourceLoader.resolveSourceName(layoutLocation));

            // The dialog controller gets the new root before afterBuildUi, so subclass code can
            // already rely on dialogs registered for this tree.
            this.xmlDialogs.updateRoot(root);
            afterBuildUi(root);

            if (root instanceof Panel panel) return panel;
            // Thrown inside the try on purpose, so a non-panel root ends up in the same catch and
            // produces the error panel rather than escaping.
            throw new UiXmlParseException(
                    "Root node of XML screen '" + layoutLocation
                            + "' must map to a <panel> or <screen>, but got " + root.getClass().getSimpleName()
            );
        } catch (RuntimeException ex) {
            this.lastBuildFailed = true;
            this.lastBuildErrorMessage = safeMessage(ex);
            LOGGER.error("[VoxelUI] Failed to build XML UI screen '{}'", layoutLocation, ex);
            return buildErrorPanel(ex);
        }
    }

    /** Registers actions exposed to the XML layout. */
    @ApiStatus(ApiStability.BETA)
    protected void registerActions(Map<String, Object> actions) {
    }

    /** Provides runtime bindings used by the XML layout. */
    @ApiStatus(ApiStability.BETA)
    protected UiBindingContext createBindingContext() {
        return UiBindingContext.empty();
    }

    /**
     * Runs after the XML tree is built and registered in the dialog controller.
     *
     * @param root the root returned by the XML mapper before it is cast to {@link Panel}
     */
    protected void afterBuildUi(UINode root) {
    }

    /** Finds a node by {@code id} inside the current XML-built runtime tree. */
    @ApiStatus(ApiStability.BETA)
    protected final UINode findById(String id) {
        // The root is null before the first build; lookups then return null instead of throwing.
        return root == null ? null : root.findById(id);
    }

    /** Finds a typed node by {@code id} inside the current XML-built runtime tree. */
    @ApiStatus(ApiStability.BETA)
    protected final <T extends UINode> T findById(String id, Class<T> type) {
        return root == null ? null : root.findById(id, type);
    }

    /**
     * Loads and returns the root XML node before mapping.
     * Override this to change how the layout is loaded.
     */
    protected UiXmlNode loadLayoutNode(UiXmlResourceLoader loader, ResourceLocation layoutLocation) {
        // Exceptions thrown here are caught by buildUI and shown on the error panel.
        return loader.loadNode(layoutLocation);
    }

    /** Rebuilds the XML layout from its resource location. */
    public final void reloadLayout() {
        // Runs the full rebuild path, including the modal clear and sync, but keeps the cached
        // server data snapshot, so no new request is sent unless that snapshot is idle.
        rebuildRoot();
    }

    protected final void notify(String message) {
        // Defaults to an INFO notice shown for 2500 ms at the top position.
        notify(message, NotificationType.INFO);
    }

    protected final void notify(String message, NotificationType type) {
        notify(message, type, 2500);
    }

    protected final void notify(String message, NotificationType type, int durationMs) {
        notify(message, type, durationMs, Notification.Position.TOP);
    }

    protected final void notify(
            String message,
            NotificationType type,
            int durationMs,
            Notification.Position position
    ) {
        Notification.show(this, message, type, durationMs, position);
    }

    /** Clears cached data for the declared provider and rebuilds the screen to request it again when possible. */
    protected final void refreshServerData() {
        // Cancels first so a late reply to the old request cannot replace the fresh data.
        cancelPendingServerDataRequest();
        if (serverDataProviderId != null) {
            // An idle snapshot fails the match check in syncServerDataProvider, so the rebuild
            // sends a new request; the subscription is kept.
            serverDataSnapshot = ServerDataSnapshot.idle();
        }
        rebuildRoot();
    }

    /** Returns whether the last XML layout build failed. */
    public final boolean hasBuildError() {
        return lastBuildFailed;
    }

    /** Returns the latest XML layout build error message, or {@code null} when the build succeeded. */
    public final String getLastBuildErrorMessage() {
        return lastBuildErrorMessage;
    }

    @Override
    public void onClose() {
        // Releases every outstanding request and the subscription before the base close, so no
        // callback later calls rebuildRoot on a closed screen.
        this.clearXmlModalState();
        cancelPendingServerDataRequest();
        cancelServerDataSubscription();
        cancelPendingNetworkActionRequest();
        super.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Syncing before drawing keeps dialogs opened or closed since the last tick reflected in
        // this frame.
        this.syncXmlModalState();
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Shows the layout location, the top message and the full cause chain, with buttons to retry
     * through reloadLayout or to close the screen.
     */
    private Panel buildErrorPanel(RuntimeException ex) {
        Panel root = new Panel(Direction.COLUMN, 8)
                .padding(12)
                .background(Theme.backgroundColor())
                .border(Theme.borderBrightColor())
                .minWidth(360)
                .maxWidth(560);

        Panel card = new Panel(Direction.COLUMN, 4)
                .padding(8)
                .background(Theme.surfaceColor())
                .border(Theme.dangerColor());

        Label title = new Label("Erreur de chargement UI");
        title.color(Theme.dangerColor());
        title.scale(1.15f);
        card.add(title);

        card.add(new Label(this.layoutLocation.toString())
                .color(Theme.textSecondaryColor()));

        card.add(new Label(safeMessage(ex))
                .color(Theme.warningColor()));

        ScrollPanel details = new ScrollPanel(Direction.COLUMN, 4, 120)
                .padding(4)
                .background(Theme.surfaceHoverColor())
                .border(Theme.borderColor());
        // One muted label per wrapped line; for a RuntimeException wrapping an IOException this
        // gives the outer line, a "Cause:" line, then the inner line.
        for (String rawLine : buildErrorLines(ex)) {
            Label line = new Label(rawLine);
            line.color(Theme.textMutedColor());
            line.shadow(false);
            details.add(line);
        }
        card.add(details);

        Panel actions = new Panel(Direction.ROW, 8);
        // The two buttons each take half of the row's width.
        actions.add(new Button("Reessayer", this::reloadLayout)
                .size(Button.Size.LARGE)
                .widthPercent(50.0));
        actions.add(new Button("Fermer", this::onClose)
                .size(Button.Size.LARGE)
                .widthPercent(50.0));

        root.add(card);
        root.add(actions);
        return root;
    }

    /**
     * Informational card only, with no buttons; it is replaced by the next rebuild triggered by
     * the server response.
     */
    private Panel buildServerDataLoadingPanel(ResourceLocation providerId) {
        Panel root = new Panel(Direction.COLUMN, 8)
                .padding(12)
                .background(Theme.backgroundColor())
                .border(Theme.borderBrightColor())
                .minWidth(320)
                .maxWidth(520);

        Panel card = new Panel(Direction.COLUMN, 4)
                .padding(8)
                .background(Theme.surfaceColor())
                .border(Theme.accentColor());

        Label title = new Label("Chargement des donnees serveur");
        title.color(Theme.accentColor());
        title.scale(1.1f);
        card.add(title);

        card.add(new Label(providerId.toString())
                .color(Theme.textSecondaryColor()));

        card.add(new Label("VoxelUI attend la reponse du provider declare dans le XML avant de construire l'ecran.")
                .color(Theme.textMutedColor())
                .wordWrap(true));

        root.add(card);
        return root;
    }

    private Panel buildServerDataErrorPanel(ResourceLocation providerId, String errorMessage) {
        Panel root = new Panel(Direction.COLUMN, 8)
                .padding(12)
                .background(Theme.backgroundColor())
                .border(Theme.borderBrightColor())
                .minWidth(360)
                .maxWidth(560);

        Panel card = new Panel(Direction.COLUMN, 4)
                .padding(8)
                .background(Theme.surfaceColor())
                .border(Theme.warningColor());

        Label title = new Label("Erreur de provider serveur");
        title.color(Theme.warningColor());
        title.scale(1.15f);
        card.add(title);

        card.add(new Label(providerId.toString())
                .color(Theme.textSecondaryColor()));

        // A null or blank provider message falls back to a fixed text so the card never shows an
        // empty line.
        card.add(new Label(errorMessage == null || errorMessage.isBlank()
                ? "Erreur inconnue."
                : errorMessage)
                .color(Theme.textMutedColor())
                .wordWrap(true));

        Panel actions = new Panel(Direction.ROW, 8);
        // Retry goes through refreshServerData rather than reloadLayout: an error snapshot for the
        // same provider would otherwise skip the request, and the same error panel would be built
        // again.
        actions.add(new Button("Reessayer", this::refreshServerData)
                .size(Button.Size.LARGE)
                .widthPercent(50.0));
        actions.add(new Button("Fermer", this::onClose)
                .size(Button.Size.LARGE)
                .widthPercent(50.0));

        root.add(card);
        root.add(actions);
        return root;
    }

    private UiBindingContext createServerBindingContext() {
        // Non-ready snapshots bind nothing, so server paths fall through to the network action
        // context.
        if (!serverDataSnapshot.isReady()) return UiBindingContext.empty();
        return UiBindingContext.ofValues(serverDataSnapshot.values());
    }

    private UiBindingContext createNetworkActionBindingContext() {
        // Suppliers read the fields on each lookup instead of copying them, so bindings see the
        // current action state whenever they are resolved.
        return UiBindingContext.ofSuppliers(Map.of(
                "networkAction.loading", () -> this.networkActionLoading,
                "networkAction.lastSuccess", () -> this.networkActionLastSuccess,
                "networkAction.hasResult", () -> this.networkActionHasResult,
                "networkAction.lastActionId", () -> this.networkActionLastActionId,
                "networkAction.lastMessage", () -> this.networkActionLastMessage
        ));
    }

    private UiBindingContext mergeBindingContexts(UiBindingContext primary, UiBindingContext secondary) {
        // Null contexts become empty ones, so a subclass returning null from createBindingContext
        // does not break resolution.
        UiBindingContext first = primary == null ? UiBindingContext.empty() : primary;
        UiBindingContext second = secondary == null ? UiBindingContext.empty() : secondary;
        return path -> {
            Object value = first.resolve(path);
            // Only a null result falls through; a primary binding whose value is null cannot hide
            // a secondary one.
            return value != null ? value : second.resolve(path);
        };
    }

    private ResourceLocation readServerDataProvider(UiXmlNode rootNode) {
        if (rootNode == null) return null;

        String rawValue = null;
        // The camelCase attribute wins when both spellings are present.
        if (rootNode.hasAttribute("serverDataProvider")) {
            rawValue = rootNode.attribute("serverDataProvider");
        } else if (rootNode.hasAttribute("server-data-provider")) {
            rawValue = rootNode.attribute("server-data-provider");
        }

        // A missing or blank attribute means no provider, which makes syncServerDataProvider drop
        // any previous provider state.
        if (rawValue == null || rawValue.isBlank()) return null;

        try {
            return UiXmlResourceLoader.parseLocation(rawValue.trim());
        } catch (UiXmlParseException ex) {
            // Rethrown with the attribute value and element name added; buildUI then turns it into
            // the error panel.
            throw new UiXmlParseException(
                    "Invalid server data provider '" + rawValue + "' on <" + rootNode.name() + ">: " + ex.getMessage(),
                    ex
            );
        }
    }

    private void syncServerDataProvider(ResourceLocation declaredProviderId) {
        // Without a provider, pending requests and the subscription are released and the snapshot
        // returns to idle, so server bindings resolve to nothing.
        if (declaredProviderId == null) {
            this.serverDataProviderId = null;
            cancelPendingServerDataRequest();
            cancelServerDataSubscription();
            this.serverDataSnapshot = ServerDataSnapshot.idle();
            return;
        }

        // On a provider change the old request and subscription are dropped and the snapshot
        // reset, so the match check below fails and the new provider is requested.
        if (!Objects.equals(this.serverDataProviderId, declaredProviderId)) {
            cancelPendingServerDataRequest();
            cancelServerDataSubscription();
            this.serverDataSnapshot = ServerDataSnapshot.idle();
        }

        this.serverDataProviderId = declaredProviderId;

        // Subscribing before the early return means a layout that already has data still gets a
        // subscription, for example after an earlier subscribe attempt failed.
        ensureServerDataSubscription(declaredProviderId);

        // This early return is what keeps rebuilds from re-requesting data. Only a ready, loading
        // or error snapshot for this same provider skips the request. Idle or another provider's
        // snapshot falls through and sends a new one.
        if (serverDataSnapshot.matches(declaredProviderId)
                && (serverDataSnapshot.isReady() || serverDataSnapshot.isLoading() || serverDataSnapshot.isError())) return;

        // Set before sending, so the build that called this shows the loading state even if the
        // bridge replies later.
        this.serverDataSnapshot = ServerDataSnapshot.loading(declaredProviderId);
        try {
            this.pendingServerDataRequestId = requestServerData(declaredProviderId);
        } catch (RuntimeException ex) {
            this.pendingServerDataRequestId = null;
            this.serverDataSnapshot = ServerDataSnapshot.error(
                    declaredProviderId,
                    ex.getMessage() == null || ex.getMessage().isBlank()
                            ? "Impossible d'envoyer la requete serveur."
                            : ex.getMessage()
            );
        }
    }

    /** Requests the data of the declared provider and reports the result through {@link #applyServerDataSnapshot}. */
    protected String requestServerData(ResourceLocation providerId) {
        // The returned id becomes the pending request id; callbacks carrying any other id are
        // ignored.
        return ServerDataClientBridge.request(providerId, this::applyServerDataSnapshot);
    }

    /** Cancels a previous server data request, if the active backend is still listening for it. */
    protected void cancelServerDataRequest(String requestId) {
        ServerDataClientBridge.cancel(requestId);
    }

    /**
     * Subscribes to server-pushed state sync snapshots for this provider.
     * Default behavior uses the core bridge (StateSync). Override to disable or change transport.
     */
    protected String subscribeServerData(ResourceLocation providerId) {
        // The returned id is stored until unsubscribed; overriding this to return null leaves the
        // id unset, so each build calls it again.
        return ServerDataClientBridge.subscribe(providerId, this::applyStateSyncSnapshot);
    }

    /** Cancels a state sync subscription, if active. */
    protected void unsubscribeServerData(String subscriptionId) {
        ServerDataClientBridge.unsubscribe(subscriptionId);
    }

    private void applyServerDataSnapshot(String requestId, ServerDataSnapshot snapshot) {
        // Replies to cancelled or superseded requests are dropped here, before any state changes.
        if (!Objects.equals(requestId, this.pendingServerDataRequestId)) return;
        if (this.serverDataProviderId != null && !snapshot.matches(this.serverDataProviderId)) return;
        this.pendingServerDataRequestId = null;
        this.serverDataSnapshot = snapshot;
        // Only ready data flips the first-load flag; an error reply leaves it unset.
        if (snapshot.isReady()) this.hasReceivedInitialData = true;
        // Rebuilding maps the layout again with the new snapshot bound, or with the error panel
        // when the reply is an error.
        rebuildRoot();
    }

    private void cancelPendingServerDataRequest() {
        // Nothing to cancel when no request is outstanding; clearing the id afterwards keeps a
        // second cancel from reaching the bridge.
        if (this.pendingServerDataRequestId == null) return;
        cancelServerDataRequest(this.pendingServerDataRequestId);
        this.pendingServerDataRequestId = null;
    }

    private void ensureServerDataSubscription(ResourceLocation providerId) {
        // If already subscribed, keep it. (Provider id changes are handled by syncServerDataProvider cancellation.)
        if (this.serverDataSubscriptionId != null) return;

        try {
            // If this throws, the id stays null, so the next build tries to subscribe again.
            this.serverDataSubscriptionId = subscribeServerData(providerId);
        } catch (RuntimeException ex) {
            // Subscription is optional; do not break request/response flows.
            LOGGER.warn("[VoxelUI] Failed to subscribe StateSync for '{}': {}", providerId, ex.getMessage());
        }
    }

    private void applyStateSyncSnapshot(ServerDataSnapshot snapshot) {
        // Pushed snapshots are ignored when no provider is declared, for another provider, or when
        // not ready, so an incoming push never replaces data with a loading or error state.
        if (this.serverDataProviderId == null) return;
        if (snapshot == null || !snapshot.matches(this.serverDataProviderId)) return;
        if (!snapshot.isReady()) return;

        // Unlike request replies, this leaves the pending request id and the first-load flag
        // untouched.
        this.serverDataSnapshot = snapshot;
        rebuildRoot();
    }

    private void cancelServerDataSubscription() {
        if (this.serverDataSubscriptionId == null) return;
        unsubscribeServerData(this.serverDataSubscriptionId);
        this.serverDataSubscriptionId = null;
    }

    /** Resolves an XML network action declaration into a click handler. */
    protected Runnable resolveNetworkAction(UiNetworkActionSpec spec) {
        // Each handler captures its spec, so every click sends that declaration's action with data
        // resolved at send time.
        return () -> executeNetworkAction(spec);
    }

    /** Sends one resolved network action to the server and reports the result through {@link #applyNetworkActionResponse}. */
    protected String requestNetworkAction(UiNetworkActionSpec spec) {
        // Data is resolved from the spec on each call, so every send carries values current at
        // click time.
        return NetworkActionClientBridge.request(spec.actionId(), spec.resolveData(), this::applyNetworkActionResponse);
    }

    /** Cancels a previous network action request, if the active backend is still listening for it. */
    protected void cancelNetworkActionRequest(String requestId) {
        NetworkActionClientBridge.cancel(requestId);
    }

    private void executeNetworkAction(UiNetworkActionSpec spec) {
        // Starting an action cancels any outstanding one, so only the latest click's reply is
        // applied.
        cancelPendingNetworkActionRequest();

        this.networkActionLoading = true;
        this.networkActionHasResult = false;
        this.networkActionLastSuccess = false;
        this.networkActionLastActionId = spec.actionId().toString();
        this.networkActionLastMessage = "Action en cours...";
        // Kept so the reply handler can read refreshServerDataOnSuccess from the spec that was
        // actually sent.
        this.pendingNetworkActionSpec = spec;

        try {
            this.pendingNetworkActionRequestId = requestNetworkAction(spec);
        } catch (RuntimeException ex) {
            this.pendingNetworkActionRequestId = null;
            this.pendingNetworkActionSpec = null;
            this.networkActionLoading = false;
            this.networkActionHasResult = true;
            this.networkActionLastSuccess = false;
            this.networkActionLastMessage = ex.getMessage() == null || ex.getMessage().isBlank()
                    ? "Impossible d'envoyer l'action serveur."
                    : ex.getMessage();
            rebuildRoot();
        }
    }

    private void applyNetworkActionResponse(String requestId, NetworkActionResponsePayload payload) {
        // Replies whose id does not match the pending action, including those of cancelled
        // actions, leave the state unchanged.
        if (!Objects.equals(requestId, this.pendingNetworkActionRequestId)) return;

        this.pendingNetworkActionRequestId = null;
        UiNetworkActionSpec completedSpec = this.pendingNetworkActionSpec;
        this.pendingNetworkActionSpec = null;
        this.networkActionLoading = false;
        this.networkActionHasResult = true;
        // The action id shown afterwards comes from the payload, not from the spec that was sent.
        this.networkActionLastActionId = payload.actionId();
        this.networkActionLastSuccess = payload.success();
        // Null or blank messages become a default text chosen by the success flag.
        this.networkActionLastMessage = payload.message() == null || payload.message().isBlank()
                ? payload.success() ? "Action terminee." : "Action echouee."
                : payload.message();

        // All four conditions must hold; otherwise the screen only rebuilds to show the new result
        // fields.
        if (payload.success()
                && completedSpec != null
                && completedSpec.refreshServerDataOnSuccess()
                && this.serverDataProviderId != null) {
            // refreshServerData rebuilds by itself, so returning here avoids a second rebuild.
            refreshServerData();
            return;
        }

        rebuildRoot();
    }

    private void cancelPendingNetworkActionRequest() {
        // The last result and message are left in place, so the previous outcome stays bound after
        // a cancel.
        if (this.pendingNetworkActionRequestId != null) {
            cancelNetworkActionRequest(this.pendingNetworkActionRequestId);
            this.pendingNetworkActionRequestId = null;
        }
        this.pendingNetworkActionSpec = null;
        // Loading is cleared even when no request was pending, so state left by a failed send
        // never shows as in progress.
        this.networkActionLoading = false;
    }

    private void syncXmlModalState() {
        this.xmlDialogs.sync(this);
    }

    private void clearXmlModalState() {
        this.xmlDialogs.clear(this);
    }

    private static List<String> buildErrorLines(Throwable ex) {
        ArrayList<String> lines = new ArrayList<>();
        Throwable current = ex;
        // Walks the cause chain from the outermost exception inward, inserting a "Cause:" line
        // between links.
        while (current != null) {
            String prefix = current.getClass().getSimpleName() + ": " + safeMessage(current);
            // Each link is wrapped to 72 characters so long messages fit the details area.
            lines.addAll(wrap(prefix, 72));
            current = current.getCause();
            if (current != null) lines.add("Cause:");
        }
        return lines;
    }

    private static String safeMessage(Throwable throwable) {
        if (throwable == null || throwable.getMessage() == null || throwable.getMessage().isBlank()) {
            // Null or blank messages become a fixed text, so labels and logs never show null or an
            // empty line.
            return "Erreur inconnue.";
        }
        return throwable.getMessage();
    }

    private static List<String> wrap(String text, int maxChars) {
        // Blank input yields one empty line rather than none, keeping one label per cause entry.
        if (text == null || text.isBlank()) return List.of("");

        ArrayList<String> lines = new ArrayList<>();
        String remaining = text.trim();
        while (remaining.length() > maxChars) {
            // Searches backward from index 72; for a 100-character text with its last space before
            // the limit at index 65, the first line holds characters 0 to 64 and the rest is
            // trimmed and wrapped again.
            int breakAt = remaining.lastIndexOf(' ', maxChars);
            // No usable space means a hard cut: an 80-character word becomes lines of 72 and 8
            // characters.
            if (breakAt <= 0) breakAt = maxChars;
            lines.add(remaining.substring(0, breakAt).trim());
            remaining = remaining.substring(breakAt).trim();
        }
        if (!remaining.isEmpty()) lines.add(remaining);
        return lines;
    }

    /**
     * Polls and applies XML hot reload changes while the screen is open.
     */
    @Override
    public void tick() {
        // Dialog state is synced before the base tick, every tick, independently of hot reload.
        syncXmlModalState();
        super.tick();
        if (!ClientRuntime.areDevToolsEnabled()) return;
        if (!hotReloadTracker.isEnabled()) return;
        // Only a detected change in the layout source triggers a rebuild.
        if (!hotReloadTracker.pollForChanges()) return;

        try {
            // Cleared first so the check below and rebuildRoot's recording guard reflect only this
            // reload, not an earlier failure.
            lastBuildFailed = false;
            rebuildRoot();
            // rebuildRoot itself does not throw on build failures; the flag is the only signal
            // that the fallback error panel was installed.
            if (lastBuildFailed) {
                LOGGER.warn("[VoxelUI] Hot reload applied fallback error panel for '{}' from '{}': {}",
                        layoutLocation, hotReloadTracker.getLayoutSourcePath(), lastBuildErrorMessage);
            } else {
                LOGGER.info("[VoxelUI] Hot reloaded XML UI screen '{}' from '{}'",
                        layoutLocation, hotReloadTracker.getLayoutSourcePath());
            }
        } catch (RuntimeException ex) {
            LOGGER.error("[VoxelUI] Hot reload failed for XML UI screen '{}'", layoutLocation, ex);
        }
    }
}
