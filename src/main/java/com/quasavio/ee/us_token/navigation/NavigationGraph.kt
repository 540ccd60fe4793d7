/*
 * Builds the marketplace section of the app as a nested Compose Navigation graph that starts at
 * the home screen and also holds the chats list, a single chat, welcome, my orders, create order
 * and edit order destinations. Each destination's composable gets its view model from Koin,
 * collects its state and turns the view model's one-shot events into NavController calls.
 * `marketplaceGraph` hands those calls in as callbacks. The OS back press arrives as one shared
 * Flow<Unit>, and each screen collects it inside a LaunchedEffect. Create and edit share one
 * composable and differ only in the config they pass to their view model.
 */
package com.quasavio.ee.us_token.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation
import com.quasavio.ee.chat.presentation.ChannelsScreen
import com.quasavio.ee.chat.presentation.MessagesScreen
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.util.openSmsComposerApp
import com.quasavio.ee.shared.chat.domain.model.ChatType
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderConfig
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderUiEvent
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeUiEvent
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersUiEvent
import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeUiEvent
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeViewModel
import com.quasavio.ee.us_token.ui.marketplace.create_order.MarketplaceCreateOrderScreen
import com.quasavio.ee.us_token.ui.marketplace.home.MarketplaceHomeScreen
import com.quasavio.ee.us_token.ui.marketplace.my_orders.MarketplaceMyOrdersScreen
import com.quasavio.ee.us_token.ui.marketplace.welcome.MarketplaceWelcomeScreen
import kotlinx.coroutines.flow.Flow
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * This is the only public route. Other graphs reach the marketplace through it, and navigating to
 * it opens HomeRoutePattern, the nested graph's start destination.
 */
const val MarketplaceGraphRoutePattern = "marketplace"
private const val HomeRoutePattern = "marketplace/home"
private const val ChatRoutePattern = "marketplace/chat"
/**
 * This name appears both in the chat route template and in the getString lookup, so renaming it in
 * one place only would leave the argument unreadable.
 */
private const val chatIdArg = "cid"
private const val WelcomeRoutePattern = "marketplace/welcome"
private const val MyOrdersRoutePattern = "marketplace/myOrders"
private const val CreateOrderRoutePattern = "marketplace/createOrder"
private const val EditOrderRoutePattern = "marketplace/editOrder"
/**
 * This name is shared by the edit route template and the getLong lookup in the same way as
 * chatIdArg.
 */
private const val orderIdArg = "orderId"

fun NavController.navigateToMarketplaceGraph(navOptions: NavOptions? = null) {
    this.navigate(MarketplaceGraphRoutePattern, navOptions)
}

/**
 * Home is the only destination that receives the caller's onNavigateUp, so backing out of home
 * runs whatever exit the caller defines. All other destinations get navController::navigateUp,
 * which pops one entry inside the stack.
 */
fun NavGraphBuilder.marketplaceGraph(
    navController: NavController,
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
) = navigation(
    route = MarketplaceGraphRoutePattern,
    startDestination = HomeRoutePattern,
) {
    homeScreen(
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = onNavigateUp,
        onNavigateToChats = navController::navigateToChats,
        onNavigateToChat = navController::navigateToChat,
        onNavigateToWelcome = navController::navigateToWelcome,
        onNavigateToMyOrders = navController::navigateToMyOrders,
        onNavigateToCreateOrder = navController::navigateToCreateOrder,
        onNavigateToEditOrder = navController::navigateToEditOrder,
    )
    // The chats list opens a conversation through navigateToChat, the same helper home uses, so
    // both paths build the chat route the same way.
    chatsScreen(
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = navController::navigateUp,
        onNavigateToMessages = navController::navigateToChat,
    )
    chatScreen(
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = navController::navigateUp,
    )
    welcomeScreen(
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = navController::navigateUp,
        onNavigateToCreateOrder = navController::navigateToCreateOrder,
    )
    myOrdersScreen(
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = navController::navigateUp,
        onNavigateToWelcome = navController::navigateToWelcome,
        onNavigateToCreateOrder = navController::navigateToCreateOrder,
        onNavigateToEditOrder = navController::navigateToEditOrder,
    )
    createOrderScreen(
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = navController::navigateUp,
    )
    editOrderScreen(
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = navController::navigateUp,
    )
}

private fun NavGraphBuilder.homeScreen(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
    onNavigateToChats: () -> Unit,
    onNavigateToChat: (String) -> Unit,
    onNavigateToWelcome: () -> Unit,
    onNavigateToMyOrders: () -> Unit,
    onNavigateToCreateOrder: () -> Unit,
    onNavigateToEditOrder: (Long) -> Unit,
) = composable(
    route = HomeRoutePattern,
) {
    // The context is read during composition because the event collector below runs in a
    // coroutine, where CompositionLocals cannot be read.
    val context = LocalContext.current
    val viewModel: MarketplaceHomeViewModel = koinViewModel()
    val state by viewModel.stateFlow.collectAsState()

    // With Unit as the key, the collector starts once when the destination enters composition. It
    // is not restarted on recomposition, and it is cancelled when the destination leaves
    // composition.
    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect { onNavigateUp() }
    }
    LaunchedEffect(Unit) {
        // Each home event maps to exactly one callback or, for SMS, to an intent. The destination
        // chosen comes from the event, not from this composable's state.
        viewModel.eventFlow.collect { event ->
            when (event) {
                is MarketplaceHomeUiEvent.OnNavigateToWelcome -> {
                    onNavigateToWelcome()
                }
                is MarketplaceHomeUiEvent.OnNavigateToChats -> {
                    onNavigateToChats()
                }
                is MarketplaceHomeUiEvent.OnNavigateToSmsComposer -> {
                    // The number comes from the event itself; this screen only opens the composer
                    // with the composable's context.
                    context.openSmsComposerApp(event.phoneNumber)
                }
                is MarketplaceHomeUiEvent.OnNavigateToChat -> {
                    onNavigateToChat(event.cid)
                }
                is MarketplaceHomeUiEvent.OnNavigateToMyOrders -> {
                    onNavigateToMyOrders()
                }
                is MarketplaceHomeUiEvent.OnNavigateToEditOrder -> {
                    onNavigateToEditOrder(event.orderId)
                }
                is MarketplaceHomeUiEvent.OnNavigateToCreateOrder -> {
                    onNavigateToCreateOrder()
                }
            }
        }
    }
    // The screen's own back action calls onNavigateUp directly and does not go through the view
    // model.
    MarketplaceHomeScreen(
        state = state,
        onNavigateBack = onNavigateUp,
    )
}

private fun NavController.navigateToChats() {
    // The chats list route is the bare "marketplace/chat". The single-chat route adds one more
    // path segment to the same prefix, so the two registrations are told apart by segment count.
    this.navigate(ChatRoutePattern)
}

private fun NavGraphBuilder.chatsScreen(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
    onNavigateToMessages: (String) -> Unit,
) = composable(
    route = ChatRoutePattern,
) {
    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect { onNavigateUp() }
    }
    ChannelsScreen(
        title = stringResource(R.string.marketplace_chats_title),
        type = ChatType.Marketplace,
        onNavigateUp = onNavigateUp,
        onNavigateToMessages = onNavigateToMessages,
    )
}

private fun NavController.navigateToChat(cid: String) {
    // The cid is placed into the path as it is. For example, cid "abc" gives
    // "marketplace/chat/abc", which matches the "{cid}" template registered in chatScreen.
    this.navigate("$ChatRoutePattern/$cid")
}

/**
 * The cid is a required path segment of this route, so a matching entry always carries it.
 * requireNotNull throws only if the arguments bundle or the value is absent.
 */
private fun NavGraphBuilder.chatScreen(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
) = composable(
    route = "$ChatRoutePattern/{$chatIdArg}",
    arguments = listOf(
        navArgument(name = chatIdArg) { type = NavType.StringType },
    ),
) { backStackEntry ->
    val cid = requireNotNull(backStackEntry.arguments?.getString(chatIdArg))
    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect { onNavigateUp() }
    }
    MessagesScreen(
        channelId = cid,
        onNavigateUp = onNavigateUp,
    )
}

private fun NavController.navigateToWelcome() {
    this.navigate(WelcomeRoutePattern)
}

private fun NavGraphBuilder.welcomeScreen(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
    onNavigateToCreateOrder: () -> Unit,
) = composable(
    route = WelcomeRoutePattern,
) {
    // This view model is created without parameters and lives as long as this back stack entry.
    val viewModel: MarketplaceWelcomeViewModel = koinViewModel()
    val state by viewModel.stateFlow.collectAsState()

    // Back here does not pop directly. It goes through the screen state, and the pop only happens
    // when the view model later emits OnNavigateBack. Because `state` is a delegated property, each
    // back press reads the latest state, not the one from the first composition.
    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect {
            state.onBackClick()
        }
    }
    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is MarketplaceWelcomeUiEvent.OnNavigateBack -> {
                    // This is where the delayed back handled through state.onBackClick above
                    // finally pops the welcome screen.
                    onNavigateUp()
                }
                is MarketplaceWelcomeUiEvent.OnNavigateToCreateOrder -> {
                    onNavigateToCreateOrder()
                }
            }
        }
    }
    MarketplaceWelcomeScreen(
        state = state,
    )
}

private fun NavController.navigateToMyOrders() {
    this.navigate(MyOrdersRoutePattern)
}

private fun NavGraphBuilder.myOrdersScreen(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
    onNavigateToWelcome: () -> Unit,
    onNavigateToCreateOrder: () -> Unit,
    onNavigateToEditOrder: (Long) -> Unit,
) = composable(
    route = MyOrdersRoutePattern,
) {
    val viewModel: MarketplaceMyOrdersViewModel = koinViewModel()
    val state by viewModel.stateFlow.collectAsState()

    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect { onNavigateUp() }
    }

    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is MarketplaceMyOrdersUiEvent.OnNavigateToWelcome -> {
                    onNavigateToWelcome()
                }
                is MarketplaceMyOrdersUiEvent.OnNavigateToCreateOrder -> {
                    onNavigateToCreateOrder()
                }
                is MarketplaceMyOrdersUiEvent.OnNavigateToEditOrder -> {
                    onNavigateToEditOrder(event.id)
                }
            }
        }
    }

    MarketplaceMyOrdersScreen(
        state = state,
        onNavigateBack = onNavigateUp,
    )
}

private fun NavController.navigateToCreateOrder() {
    // popUpTo with inclusive = false removes every entry above My Orders but keeps My Orders
    // itself. launchSingleTop stops a second create-order entry from stacking on the first. For
    // example, Home, MyOrders, Welcome becomes Home, MyOrders, CreateOrder, and back then returns
    // to My Orders instead of Welcome.
    this.navigate(CreateOrderRoutePattern) {
        popUpTo(MyOrdersRoutePattern) {
            inclusive = false
        }
        launchSingleTop = true
    }
}

private fun NavGraphBuilder.createOrderScreen(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
) = composable(
    route = CreateOrderRoutePattern,
) {
    // Create mode passes isEditMode = false with orderId 0L, and this route declares no arguments.
    CreateOrEditOrderScreen(
        config = MarketplaceCreateOrderConfig(
            isEditMode = false,
            orderId = 0L
        ),
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = onNavigateUp,
    )
}

private fun NavController.navigateToEditOrder(id: Long) {
    // The id goes into the path as text. For example, 42 becomes "marketplace/editOrder/42", which
    // NavType.LongType parses back to a Long. The same popUpTo and launchSingleTop rules as create
    // order apply.
    this.navigate("$EditOrderRoutePattern/$id") {
        popUpTo(MyOrdersRoutePattern) {
            inclusive = false
        }
        launchSingleTop = true
    }
}

/**
 * getLong returns a primitive long, so requireNotNull here guards only the nullable arguments
 * bundle, not a missing value.
 */
private fun NavGraphBuilder.editOrderScreen(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
) = composable(
    route = "$EditOrderRoutePattern/{$orderIdArg}",
    arguments = listOf(
        navArgument(name = orderIdArg) { type = NavType.LongType },
    ),
) { backStackEntry ->
    CreateOrEditOrderScreen(
        config = MarketplaceCreateOrderConfig(
            isEditMode = true,
            orderId = requireNotNull(backStackEntry.arguments?.getLong(orderIdArg))
        ),
        onOsBackPressFlow = onOsBackPressFlow,
        onNavigateUp = onNavigateUp,
    )
}

/**
 * Create and edit both use this composable. The mode and order id reach the view model only
 * through config, which Koin passes as a construction parameter.
 */
@Composable
private fun CreateOrEditOrderScreen(
    config: MarketplaceCreateOrderConfig,
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
) {
    // koinViewModel ties the instance to the current back stack entry, so create and edit entries
    // each get their own view model. The parameters lambda matters only on first creation. After
    // that, recomposing with a different config returns the existing instance unchanged.
    val viewModel: MarketplaceCreateOrderViewModel = koinViewModel(parameters = { parametersOf(config) })
    val state by viewModel.stateFlow.collectAsState()

    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect {
            onNavigateUp()
        }
    }
    // Only OnNavigateBack is acted on. It pops this form the same way the OS back press does.
    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect {
            when (it) {
                is MarketplaceCreateOrderUiEvent.OnNavigateBack -> {
                    onNavigateUp()
                }
                else -> Unit
            }
        }
    }
    // Amount and price are passed as separate state holders read straight from the view model, not
    // taken from the collected state.
    MarketplaceCreateOrderScreen(
        state = state,
        amountState = viewModel.amount,
        priceState = viewModel.price,
        onNavigateBack = onNavigateUp
    )
}
