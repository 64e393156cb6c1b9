/*
 * Gives subclasses hook methods with empty defaults, so each overrides only the steps it needs;
 * showMessage and onError are empty as well. The view model class is found by reflection from the
 * type argument the subclass declares and is cached in the field, so later calls skip the lookup.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.agile.frame.base.viewmodel.BaseViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the app's fragments: inflates getLayoutId(), then (view in place) runs initView,
 * initObserve and initData; lazyLoad runs on the first resume, onVisible/onHidden on each
 * resume/pause. The view model (type argument VM) is made on first use, scoped to the fragment.
 */
public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment {
    private VM viewModel;
    /**
     * Belongs to the fragment instance, so lazyLoad runs once per instance even if the view is
     * destroyed and made again.
     */
    private boolean loaded;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        initObserve();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            lazyLoad();
        }
        onVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        onHidden();
    }

    @SuppressWarnings("unchecked")
    public VM getViewModel() {
        if (viewModel == null) {
            Type type = getClass().getGenericSuperclass();
            Class<?> cls = getClass();
            // Walks up the superclasses until it reaches BaseFragment<X>. For example,
            // HomeFragment extends BaseFragment<HomeViewModel> matches at once, while a subclass
            // of HomeFragment goes up one level. Some ancestor must extend BaseFragment with a
            // concrete class as its argument, because a type variable cannot be cast to Class.
            while (!(type instanceof ParameterizedType)
                    || ((ParameterizedType) type).getRawType() != BaseFragment.class) {
                cls = cls.getSuperclass();
                type = cls.getGenericSuperclass();
            }
            Class<VM> vmClass = (Class<VM>) ((ParameterizedType) type).getActualTypeArguments()[0];
            // The provider is scoped to this fragment, so it needs the fragment attached and
            // returns the same instance for as long as that scope lives.
            viewModel = new ViewModelProvider(this).get(vmClass);
        }
        return viewModel;
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initObserve() {
    }

    public void initData() {
    }

    public void lazyLoad() {
    }

    public void onVisible() {
    }

    public void onHidden() {
    }

    public void showMessage(String message) {
    }

    public void onError(String message) {
    }
}
