package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.db.models.ProductModel;
import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.ApiResponse;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * <h1>ProductIdentifiersApiHelper</h1>
 * <p>This class is the helper for 'Product Identifiers API' call</p>
 * @see ApiHelper
 */
public class ProductIdentifiersApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class ProductIdentifiersApiRequestEvent extends GenericEvent<Void> {
        /**
         * The request takes no parameters, so the Void object is always null and only the
         * constraints are read.
         */
        public ProductIdentifiersApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class ProductIdentifiersApiResponseEvent extends GenericEvent<List<ProductModel>> {
        /**
         * The list posted here never holds subscription products, because it is built fresh from
         * the server reply. It is still posted when it ends up empty.
         */
        public ProductIdentifiersApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, List<ProductModel> object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void productIdentifiers(final Context context, final ProductIdentifiersApiRequestEvent event) {
        // With a null context or event, nothing is requested and no response or error event is
        // posted. Both outcomes carry the request's constraints.
        if (context != null && event != null) {
            // Creating service call
            Call<ApiResponse<List<ProductModel>>> call = RestClient.getInstance(context).getApiService().productIdentifiers();
            // Enqueue callback
            call.enqueue(new GenericApiCallback<List<ProductModel>>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(List<ProductModel> object) {
                    // Filtering all the non purchasable products
                    List<ProductModel> productModelList = new ArrayList<>();
                    // Subscription products are dropped and the rest keep the server's order. For
                    // example, a reply of three products where one is a subscription posts a list
                    // of two. If every product is a subscription, an empty list is posted as a
                    // success, not as an error.
                    for (ProductModel productModel : object) {
                        // Checking whether the product is a subscription product or not
                        if (!productModel.isSubscription()) {
                            // If not subscription, then is purchasable
                            productModelList.add(productModel);
                        }
                    }
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new ProductIdentifiersApiResponseEvent(
                            event.getLocationConstraints(),
                            event.getContentConstraints(),
                            productModelList
                    ));
                }

                /**
                 * On API FAILURE
                 *
                 * @param error the error of the call and all its data
                 */
                @Override
                public void onFailure(ApiError error) {
                    // Posting on the BUS
                    BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
                }
            });
        }
    }
}
