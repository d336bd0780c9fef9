/*
 * Lists the pool-selection strategies. Each constant's create builds the matching Client subclass
 * from the same ClientBuilder, so callers choose a strategy by constant and get a Client whose
 * pick applies it.
 */
package cn.lanriza.api.net.picker;

import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ClientBuilder;

/**
 * @desc 挑选连接池
 */
public enum  Picker  {
    RoundRobin {
        @Override
        public Client create(ClientBuilder builder) {
            return new RoundRobinPickerClient(builder);
        }
    },
    RANDOM {
        @Override
        public Client create(ClientBuilder builder) {
            return new RandomPickerClient(builder);
        }
    },
    FIRST_PICK {
        @Override
        public Client create(ClientBuilder builder) {
            return new FirstPickerClient(builder);
        }
    },
    LEAST_ACTIVE {
        @Override
        public Client create(ClientBuilder builder) {
            return new LeastActivePickerClient(builder);
        }
    };

    /**
     * Every constant overrides this, so a new constant needs its own create.
     */
    public abstract Client create(ClientBuilder builder);
}
