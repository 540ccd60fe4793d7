package com.quasavio.ee.shared.core.data.api

interface TgApi {

    /**
     * Executes an HTTP request with the specified parameters.
     *
     * @param endpoint The remote endpoint to be called, relative to the base URL.
     *
     * @param queryParams An optional set of query parameters to be included in the request.
     *
     * @param reqMethod The HTTP method/verb to be used for the request (e.g., "Get", "Post", "Put", "Delete").
     *
     * @return A pair where the first element indicates the HTTP status code and the second element contains the body of the HTTP response as a string.
     */
    suspend fun executeRequest(
        endpoint: String,
        queryParams: Map<String, String>? = null,
        reqMethod: RequestMethod,
    ): Pair<Int, String>

    /**
     * Sealed, so a when over the method is exhaustive without an else branch.
     */
    sealed class RequestMethod {
        class Put(val body: String) : RequestMethod()
        class Post(val body: String) : RequestMethod()
        // Get and Delete carry no body, so each is a single shared object.
        object Get : RequestMethod()
        object Delete : RequestMethod()
    }
}
